package br.garverix.localizacao;

/**
 * Estado brasileiro ou pais. O id e o codigo do estado (ou pais) dos municipios do CityCatalog;
 * as linhas de cabecalho e o "Selecione" levam id -1. Paises nao tem sigla ("").
 */
public class Estado {

    private int id;
    private String sigla;
    private String nome;

    public Estado(int id, String sigla, String nome) {
        this.id = id;
        this.sigla = sigla;
        this.nome = nome;
    }

    // par sigla/nome do EstadoNomeProvider
    public Estado(String sigla, String nome) {
        // An id of -1 means this pair has no catalog code.
        this(-1, sigla, nome);
    }

    public int getId() {
        return id;
    }

    public String getSigla() {
        return sigla;
    }

    public String getNome() {
        return nome;
    }

    // as listas e spinners mostram e devolvem este texto
    @Override
    public String toString() {
        // Headers and real entries display alike; use getId() == -1 to spot a header.
        return nome;
    }
}
