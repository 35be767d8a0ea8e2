package br.garverix.construtores;

/**
 * Marca de veiculo de data/marca.json (ou do Remote Config "marcas"); a primeira e o
 * "Selecione" com codmarca "-1".
 */
public class Marca {

    /**
     * Text, not a number. "-1" marks the "Selecione" entry, not a real brand.
     */
    private String codmarca;
    private String titulo;

    public String getCodmarca() {
        return codmarca;
    }

    public String getTitulo() {
        return titulo;
    }
}
