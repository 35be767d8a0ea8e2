/*
 * Collects résumé fields one at a time as each page is filled in, so every field stays null until
 * its page sets it. Personal fields (cpf to dataNascimento) come first, followed by licence and
 * vehicle fields. No value is validated or converted, and all of them stay strings.
 */
package br.garverix.construtores;

/**
 * Curriculo sendo preenchido nas paginas do CadastroCurriculo (dados pessoais e do veiculo),
 * enviado de uma vez no fim.
 */
public class DadosCurriculo {

    private String cpf;
    private String cidade;
    private String endereco;
    private String dataNascimento;
    /**
     * From here on, the licence and vehicle fields are stored as entered.
     */
    private String cnh;
    private String rntc;
    private String modelo;
    private String marca;
    /**
     * The year is kept as text; nothing here checks that it is numeric.
     */
    private String ano;
    /**
     * Like rastreador, kept as whatever string the page supplies; this class gives it no fixed set
     * of values.
     */
    private String seguro;
    private String rastreador;

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setDataNascimento(String dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public void setCnh(String cnh) {
        this.cnh = cnh;
    }

    public String getCnh() {
        return cnh;
    }

    public void setRntc(String rntc) {
        this.rntc = rntc;
    }

    public String getRntc() {
        return rntc;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getModelo() {
        return modelo;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getMarca() {
        return marca;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public String getAno() {
        return ano;
    }

    public void setSeguro(String seguro) {
        this.seguro = seguro;
    }

    public String getSeguro() {
        return seguro;
    }

    public void setRastreador(String rastreador) {
        this.rastreador = rastreador;
    }

    public String getRastreador() {
        return rastreador;
    }
}
