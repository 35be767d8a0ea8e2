package br.garverix.construtores;

/**
 * Holds text, an action value and an icone string for one notification action. The action
 * accessors are named getActionBotao and setActionBotao, while the field itself is actionbutton.
 */
public class NotificationAddAction {
    private String text;
    private String actionbutton;
    private String icone;

    public void setIcone(String icone) {
        this.icone = icone;
    }

    public String getIcone() {
        return icone;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getActionBotao() {
        return actionbutton;
    }

    public void setActionBotao(String actionbutton) {
        this.actionbutton = actionbutton;
    }
}
