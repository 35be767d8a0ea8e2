package br.garverix.localizacao;

/**
 * Pais; o id e o codigo do pais dos municipios do CityCatalog.
 */
public class Country {

    /**
     * Uses the same numbering as the country ids in Estado.
     */
    private int id;
    private String nome;

    public Country(int id, String nome) {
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
