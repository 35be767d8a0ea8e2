package br.garverix.construtores;

/**
 * Operadora de celular do cadastro de telefone (id 1 = "Selecione uma operadora").
 */
public class Operadora {

    /**
     * Id 1 marks the "Selecione" prompt row, not an operator.
     */
    private int id;
    private String nome;

    public Operadora(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
