/*
 * Holds a status string, a count of vagas kept as a string, a message, a UF filter and a list of
 * VagaList entries. No constructor sets anything, so every field is null until assigned.
 */
package br.garverix.construtores;

import java.util.ArrayList;

public class CurriculoStatus {

    private String curriculostatus;
    private String qtdvagas;
    private String mensagem;
    private String ufFiltro;
    /**
     * Public, so it can be read or replaced directly as well as through getVaga and setVaga; the
     * getter returns this same list object, not a copy.
     */
    public ArrayList<VagaList> vaga;

    public void setUfFiltro(String ufFiltro) {
        this.ufFiltro = ufFiltro;
    }

    public String getUfFiltro() {
        return ufFiltro;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getQtdvagas() {
        return qtdvagas;
    }

    public void setQtdvagas(String qtdvagas) {
        this.qtdvagas = qtdvagas;
    }

    public String getCurriculostatus() {
        return curriculostatus;
    }

    public void setCurriculostatus(String curriculostatus) {
        this.curriculostatus = curriculostatus;
    }

    public ArrayList<VagaList> getVaga() {
        return vaga;
    }

    public void setVaga(ArrayList<VagaList> vaga) {
        this.vaga = vaga;
    }
}
