/*
 * Holds three strings, codcartao, repomdigitos and cpf. All three are set by the only constructor
 * and can be read or replaced later through getters and setters.
 */
package br.garverix.construtores;

public class CartoesVeiculos {

    private String codcartao;
    private String repomdigitos;
    private String cpf;

    public CartoesVeiculos(String codcartao, String repomdigitos, String cpf) {
        this.codcartao = codcartao;
        this.repomdigitos = repomdigitos;
        this.cpf = cpf;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getCodcartao() {
        return codcartao;
    }

    public String getRepomdigitos() {
        return repomdigitos;
    }

    public void setCodcartao(String codcartao) {
        this.codcartao = codcartao;
    }

    public void setRepomdigitos(String repomdigitos) {
        this.repomdigitos = repomdigitos;
    }
}
