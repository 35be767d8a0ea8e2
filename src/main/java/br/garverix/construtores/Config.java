/*
 * Holds two strings, acesso and mensagem, set and read only through setters and getters; both are
 * null until set.
 */
package br.garverix.construtores;

public class Config {

    private String acesso;
    private String mensagem;

    public void setAcesso(String acesso) {
        this.acesso = acesso;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getAcesso() {
        return acesso;
    }

    public String getMensagem() {
        return mensagem;
    }
}
