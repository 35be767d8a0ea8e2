package br.garverix.construtores;

/**
 * Uma linha ("line") da lista addline de uma notificacao.
 */
public class NotificationAddLine {

    /**
     * The only value kept from each addline entry. It has no setter and comes only from the JSON.
     */
    private String line;

    public String getLine() {
        return line;
    }
}
