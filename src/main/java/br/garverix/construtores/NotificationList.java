package br.garverix.construtores;

import java.util.List;

/**
 * Wraps a list of NotificationTypes under dados, which stays null until setDados is called.
 */
public class NotificationList {
    private List<NotificationTypes> dados;

    public List<NotificationTypes> getDados() {
        return dados;
    }
    public void setDados(List<NotificationTypes> dados) {
        this.dados = dados;
    }
}
