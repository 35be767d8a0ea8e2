/*
 * Plain mutable carrier for the check-in status. Each getter returns exactly the field its setter
 * wrote, with no parsing, conversion or defaults. An unset field reads as null, and counts, flags
 * and lists stay as text. The getter and setter of one field often have different names, e.g.
 * setIdCidade and getCheckinId both use idCidade. Renaming one side therefore means finding its
 * partner by field, not by name.
 */
package br.garverix.atividades.modelo;

/**
 * Resposta da action "checkin_status". O CheckinStatusTask preenche pelos nomes das tags e o
 * Checkin le pelos nomes em ingles.
 */
public class StringHolder {

    private String localizacao;
    private String idCidade;
    /**
     * Kept as the received text; nothing here turns it into a duration.
     */
    private String expira;
    /**
     * One string with ';' separators; splitting it is left to the reader.
     */
    private String keys;
    private String status;
    private String placa;
    private String paisProprietario;
    /**
     * Separate from paisProprietario: getCountry returns the owner's country and getCheckinOrigin
     * returns this field.
     */
    private String paisCheckin;
    private String curriculo;
    /**
     * Counts stay as text, so a caller needing numbers must parse them and deal with an empty or
     * null value.
     */
    private String totalFretes;
    private String totalVagas;
    private String name;
    private String mail;
    private String phone;
    /**
     * Separate from localizacao: getLocation returns localizacao, while getLocationCheckin returns
     * this field, so the two are easy to mix up.
     */
    private String locationCheckin;
    /**
     * Returned as text; a caller must compare it as a string, since nothing here makes it a
     * boolean.
     */
    private String statusAtendimento;

    public void setLocalizacao(String localizacao) {
        this.localizacao = localizacao;
    }

    public void setIdCidade(String idCidade) {
        this.idCidade = idCidade;
    }

    public void setExpira(String expira) {
        this.expira = expira;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setPaisProprietario(String paisProprietario) {
        this.paisProprietario = paisProprietario;
    }

    public void setPaisCheckin(String paisCheckin) {
        this.paisCheckin = paisCheckin;
    }

    public void setCurriculo(String curriculo) {
        this.curriculo = curriculo;
    }

    public void setTotalFretes(String totalFretes) {
        this.totalFretes = totalFretes;
    }

    public void setTotalVagas(String totalVagas) {
        this.totalVagas = totalVagas;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLocationCheckin(String locationCheckin) {
        this.locationCheckin = locationCheckin;
    }

    public void setStatusAtendimento(String statusAtendimento) {
        this.statusAtendimento = statusAtendimento;
    }

    /**
     * One of the few fields whose getter has the same name as its setter, along with name, mail,
     * phone and locationCheckin.
     */
    public String getStatus() {
        return status;
    }

    // localizacao
    public String getLocation() {
        return localizacao;
    }

    // idcidade
    public String getCheckinId() {
        return idCidade;
    }

    // expira ("N hora(s)")
    public String getExpiration() {
        return expira;
    }

    // keys ("a;b;c")
    public String getLayoutKeys() {
        return keys;
    }

    // paisproprietario ("brasileiro", ...)
    public String getCountry() {
        return paisProprietario;
    }

    // paischeckin
    public String getCheckinOrigin() {
        return paisCheckin;
    }

    public String getCurriculum() {
        return curriculo;
    }

    public String getTotalFreights() {
        return totalFretes;
    }

    public String getTotalVacancies() {
        return totalVagas;
    }

    // statusatendimento ("1" = chat ligado)
    public String getChatEnabled() {
        return statusAtendimento;
    }

    public String getName() {
        return name;
    }

    public String getMail() {
        return mail;
    }

    public String getPhone() {
        return phone;
    }

    public String getLocationCheckin() {
        return locationCheckin;
    }
}
