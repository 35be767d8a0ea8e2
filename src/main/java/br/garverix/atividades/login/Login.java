package br.garverix.atividades.login;

/**
 * Resposta (JSON) da action "login": status "0" placa nao cadastrada, "1" senha errada, "2" ok;
 * msg e a mensagem do servidor; token e placa vem no login aceito.
 */
public class Login {

    /**
     * There are no setters, so the fields are filled by their names; renaming one breaks the match
     * with the JSON keys.
     */
    private String status;
    private String msg;
    private String token;
    private String placa;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public String getPlaca() {
        return placa;
    }
}
