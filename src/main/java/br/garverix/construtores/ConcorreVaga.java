package br.garverix.construtores;

/**
 * Resposta (JSON) da candidatura a uma vaga.
 */
public class ConcorreVaga {

    /**
     * No setter or constructor sets this; it comes only from the JSON.
     */
    private String mensagem;

    public String getMensagem() {
        return mensagem;
    }
}
