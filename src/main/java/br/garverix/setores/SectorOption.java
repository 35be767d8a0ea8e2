package br.garverix.setores;

/**
 * Setor de empresa: codigo (enviado como idSetor) e nome.
 */
public class SectorOption {

    /**
     * A String, so the "all sectors" option can carry "".
     */
    private String code;
    private String name;

    public SectorOption(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    // o spinner de setores mostra este texto
    @Override
    public String toString() {
        return name;
    }
}
