package br.garverix.localizacao;

/**
 * Municipio do catalogo: id, codigo do estado (ou pais) e nome.
 */
public class Cidade {

    private int id;
    /**
     * Matches Estado.getId(), or Country.getId() for a foreign city.
     */
    private int estadoId;
    private String nome;

    public Cidade(int id, int estadoId, String nome) {
        this.id = id;
        this.estadoId = estadoId;
        this.nome = nome;
    }

    public int getId() {
        return id;
    }

    public int getEstadoId() {
        return estadoId;
    }

    public String getNome() {
        return nome;
    }

    // O AutoCompleteTextView mostra e completa com este texto.
    @Override
    public String toString() {
        // Also what the filter matches the typed text against.
        return nome;
    }
}
