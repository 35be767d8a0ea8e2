package br.garverix.construtores;

/**
 * Um tipo de notificacao da lista de NotificationList: codtype (enviado ao ligar/desligar), nome
 * e status ("1" = ligado).
 */
public class NotificationTypes {

    private String codtype;
    private String nome;
    /**
     * Kept as text: "1" means on, and any other value means off.
     */
    private String status;

    public String getCodtype() {
        return codtype;
    }

    public String getNome() {
        return nome;
    }

    public String getStatus() {
        return status;
    }
}
