/*
 * Holds the personal part of a résumé as five strings. With no constructor or setters, the fields
 * can only be filled from outside normal calls, as a reflective JSON parser does.
 */
package br.garverix.construtores;

/**
 * Dados pessoais do curriculo (JSON de "curriculodetalhes" com tipo "Pessoal").
 */
public class CurriculoPessoal {

    private String cpf;
    private String cidade;
    private String estado;
    private String endereco;
    /**
     * Kept as the text received; no date format is checked here.
     */
    private String dataNascimento;

    public String getCpf() {
        return cpf;
    }

    public String getCidade() {
        return cidade;
    }

    public String getEstado() {
        return estado;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }
}
