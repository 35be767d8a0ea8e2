/*
 * Holds a set of vehicle-related strings: cnh, rntc, modelo, marca, ano, seguro, rastreador,
 * veiculo and carroceria. There is no constructor besides the default one, so every field is null
 * until its setter runs. Values such as ano are stored as text without parsing, and nothing checks
 * them for format or emptiness, so callers must validate.
 */
package br.garverix.construtores;

public class CurriculoVeiculo {

    private String cnh;
    private String rntc;
    private String modelo;
    private String marca;
    private String ano;
    private String seguro;
    private String rastreador;
    private String veiculo;
    private String carroceria;

    public void setVeiculo(String veiculo) {
        this.veiculo = veiculo;
    }

    public void setCarroceria(String carroceria) {
        this.carroceria = carroceria;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public String getCarroceria() {
        return carroceria;
    }

    public void setCnh(String cnh) {
        this.cnh = cnh;
    }

    public void setRntc(String rntc) {
        this.rntc = rntc;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public void setSeguro(String seguro) {
        this.seguro = seguro;
    }

    public void setRastreador(String rastreador) {
        this.rastreador = rastreador;
    }

    public String getCnh() {
        return cnh;
    }

    public String getRntc() {
        return rntc;
    }

    public String getModelo() {
        return modelo;
    }

    public String getMarca() {
        return marca;
    }

    public String getAno() {
        return ano;
    }

    public String getSeguro() {
        return seguro;
    }

    public String getRastreador() {
        return rastreador;
    }

}
