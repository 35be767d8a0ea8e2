/*
 * Holds the shorter set of fields for one offer as public Strings with plain accessors. It
 * implements Serializable, and because every field is a String the default Java serialization
 * writes the whole object with no custom code.
 */
package br.garverix.construtores;

import java.io.Serializable;

/**
 * Every field is a String and therefore serializable, so any new field must be serializable too or
 * serialization will fail.
 */
public class VagaList implements Serializable {
    /**
     * Public fields let callers bypass the setters; both paths change the same values.
     */
    public String idoferta, quantidadeconcorre, concorrendo, datahora, views, cidadeestado, carroceria,veiculo,description, logoempresa, descricaoveiculo;

    /**
     * descricaoveiculo is the one field here that VagaDetalhes does not declare.
     */
    public String getDescricaoveiculo() {
        return descricaoveiculo;
    }

    public void setDescricaoveiculo(String descricaoveiculo) {
        this.descricaoveiculo = descricaoveiculo;
    }

    public String getCarroceria() {
        return carroceria;
    }

    public void setCarroceria(String carroceria) {
        this.carroceria = carroceria;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(String veiculo) {
        this.veiculo = veiculo;
    }

    /**
     * concorrendo is stored as given; nothing in this class derives it from quantidadeconcorre.
     */
    public String getConcorrendo() {
        return concorrendo;
    }

    public void setConcorrendo(String concorrendo) {
        this.concorrendo = concorrendo;
    }

    public String getIdoferta() {
        return idoferta;
    }

    public void setIdoferta(String idoferta) {
        this.idoferta = idoferta;
    }

    public String getCidadeestado() {
        return cidadeestado;
    }

    public void setCidadeestado(String cidadeestado) {
        this.cidadeestado = cidadeestado;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogoempresa() {
        return logoempresa;
    }

    public void setLogoempresa(String logoempresa) {
        this.logoempresa = logoempresa;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getQuantidadeconcorre() {
        return quantidadeconcorre;
    }

    public void setQuantidadeconcorre(String quantidadeconcorre) {
        this.quantidadeconcorre = quantidadeconcorre;
    }

    /**
     * datahora is kept as an unparsed String.
     */
    public String getDatahora() {
        return datahora;
    }

    public void setDatahora(String datahora) {
        this.datahora = datahora;
    }
}
