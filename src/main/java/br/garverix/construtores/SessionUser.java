/*
 * Holds per-session user values as plain strings: a city code, three keys named for listing,
 * details and freight map, a check-in location and country, and a check-in status and origin. Each
 * field is read and written only through its own getter and setter, which store and return the
 * value as given with no checks or defaults.
 */
package br.garverix.construtores;

public class SessionUser {
    /**
     * No field has an initial value, so each getter returns null until its setter has been called.
     */
    private String codCidade;
    private String keyListagem;
    private String keyDetalhes;
    private String keyMapaFrete;
    private String locationCheckin;
    private String pais;
    private String checkinStatus;
    private String checkinOrigem;

    /**
     * Null and empty strings are stored unchanged, so callers reading any of these values must
     * handle both.
     */
    public void setCheckinOrigem(String checkinOrigem) {
        this.checkinOrigem = checkinOrigem;
    }

    public String getCheckinOrigem() {
        return checkinOrigem;
    }

    public String getLocationCheckin() {
        return locationCheckin;
    }

    public void setLocationCheckin(String locationCheckin) {
        this.locationCheckin = locationCheckin;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getCheckinStatus() {
        return checkinStatus;
    }

    public void setCheckinStatus(String checkinStatus) {
        this.checkinStatus = checkinStatus;
    }

    public String getCodCidade() {
        return codCidade;
    }

    public void setCodCidade(String codCidade) {
        this.codCidade = codCidade;
    }

    public String getKeyListagem() {
        return keyListagem;
    }

    public void setKeyListagem(String keyListagem) {
        this.keyListagem = keyListagem;
    }

    public String getKeyDetalhes() {
        return keyDetalhes;
    }

    public void setKeyDetalhes(String keyDetalhes) {
        this.keyDetalhes = keyDetalhes;
    }

    public String getKeyMapaFrete() {
        return keyMapaFrete;
    }

    public void setKeyMapaFrete(String keyMapaFrete) {
        this.keyMapaFrete = keyMapaFrete;
    }

}
