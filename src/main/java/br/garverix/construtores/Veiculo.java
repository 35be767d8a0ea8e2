/*
 * Holds one vehicle's data as twelve private strings. The varargs constructor fills every field
 * from a fixed argument position, and the setters can then change them one at a time. The getters
 * return the stored values with no conversion.
 */
package br.garverix.construtores;

public class Veiculo {
    /**
     * Declaration order does not match the constructor: antt is declared before marca, but it is
     * filled from a later argument.
     */
    private String placa,  tipo,   carroceria,  rastreador,  antt,  marca,  ano, pais, cnh, seguro, modelo, permissionado;

    /**
     * Needs at least twelve arguments; with fewer, reading the missing index throws
     * ArrayIndexOutOfBoundsException, and any arguments past the twelfth are ignored.
     */
    public Veiculo(String... strings) {
        this.placa = strings[0];
        this.tipo = strings[1];
        this.carroceria = strings[2];
        this.rastreador = strings[3];
        // Index 4 is marca and index 5 is antt, so new Veiculo(p, t, c, r, "X", "Y", ...) sets
        // marca to "X" and antt to "Y".
        this.marca = strings[4];
        this.antt = strings[5];
        this.ano = strings[6];
        this.pais = strings[7];
        // cnh, seguro, modelo and permissionado come last, at indexes 8 to 11 in that order.
        this.cnh = strings[8];
        this.seguro = strings[9];
        this.modelo = strings[10];
        this.permissionado = strings[11];
    }

    /**
     * The setters change one field at a time and leave the rest of the constructor values as they
     * are.
     */
    public void setPermissionado(String permissionado) {
        this.permissionado = permissionado;
    }

    public String getPermissionado() {
        return permissionado;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getModelo() {
        return modelo;
    }

    public void setCnh(String cnh) {
        this.cnh = cnh;
    }

    public void setSeguro(String seguro) {
        this.seguro = seguro;
    }

    public String getCnh() {
        return cnh;
    }

    public String getSeguro() {
        return seguro;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getPais() {
        return pais;
    }

    public String getAno() {
        return ano;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public String getRastreador() {
        return rastreador;
    }

    public void setRastreador(String rastreador) {
        this.rastreador = rastreador;
    }

    public String getAntt() {
        return antt;
    }

    public void setAntt(String antt) {
        this.antt = antt;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getCarroceria() {
        return carroceria;
    }

    public void setCarroceria(String carroceria) {
        this.carroceria = carroceria;
    }
}
