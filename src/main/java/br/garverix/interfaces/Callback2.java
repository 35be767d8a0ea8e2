package br.garverix.interfaces;

/**
 * Chamado quando a lista precisa carregar a proxima pagina.
 */
public interface Callback2 {
    /**
     * Takes no arguments; the implementer decides what the next page is.
     */
    void execute();
}
