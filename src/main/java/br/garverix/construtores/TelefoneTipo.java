package br.garverix.construtores;

/**
 * Tipo de telefone do cadastro (id 0 = "Selecione um tipo", 2 Celular, 3 Whatsapp, 4 Fixo).
 */
public class TelefoneTipo {

    /**
     * Id 0 marks the "Selecione" prompt row, not a phone type.
     */
    private int id;
    private String nome;

    public TelefoneTipo(int id, String nome) {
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
