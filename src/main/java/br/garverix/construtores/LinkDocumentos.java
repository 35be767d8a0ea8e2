/*
 * Holds four strings, autonomo, veiculo, certificado01 and certificado02, each read and written
 * through its own getter and setter. No constructor sets them, so all four are null until
 * assigned.
 */
package br.garverix.construtores;

public class LinkDocumentos {

    private String autonomo;
    private String veiculo;
    private String certificado01;
    private String certificado02;

    public String getAutonomo() {
        return autonomo;
    }

    public void setAutonomo(String autonomo) {
        this.autonomo = autonomo;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(String veiculo) {
        this.veiculo = veiculo;
    }

    public String getCertificado01() {
        return certificado01;
    }

    public void setCertificado01(String certificado01) {
        this.certificado01 = certificado01;
    }

    public String getCertificado02() {
        return certificado02;
    }

    public void setCertificado02(String certificado02) {
        this.certificado02 = certificado02;
    }
}
