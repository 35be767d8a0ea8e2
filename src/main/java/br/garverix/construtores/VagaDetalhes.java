/*
 * Holds the full details of one offer as public String fields, each with a plain getter and
 * setter. Fields can be read or written directly as well as through the accessors, and both paths
 * reach the same storage. No accessor converts, trims or checks a value, so null, empty or
 * malformed strings pass through unchanged.
 */
package br.garverix.construtores;

public class VagaDetalhes {
    /**
     * Every value here is a String, including views, quantidadeconcorre and datahora, so any
     * number or date parsing happens in the caller.
     */
    public String idoferta, cidadeestado, description, logoempresa, views, quantidadeconcorre, datahora, concorrendo, telefone, contato, curriculo, statusmensagem, socnpj, viewscurriculo;
    /**
     * Declared separately from the first group but kept and accessed in the same way; the order of
     * the declarations has no effect on behaviour.
     */
    public String carroceria,cartao,rastreador,autonomoconcorre,tiporastreador,nomeempresa,veiculo, statusconcorre;

    /**
     * The setters and getters are not in field order, so look a field up by name rather than by
     * position.
     */
    public void setViewscurriculo(String viewscurriculo) {
        this.viewscurriculo = viewscurriculo;
    }

    public String getViewscurriculo() {
        return viewscurriculo;
    }

    /**
     * curriculo and viewscurriculo are two independent fields, and neither setter updates the
     * other.
     */
    public void setCurriculo(String curriculo) {
        this.curriculo = curriculo;
    }

    public String getSocnpj() {
        return socnpj;
    }

    public void setSocnpj(String socnpj) {
        this.socnpj = socnpj;
    }

    public String getCurriculo() {
        return curriculo;
    }

    /**
     * concorrendo, statusconcorre and autonomoconcorre are stored separately, and setting one
     * never changes the others.
     */
    public String getConcorrendo() {
        return concorrendo;
    }

    public void setConcorrendo(String concorrendo) {
        this.concorrendo = concorrendo;
    }

    public String getStatusmensagem() {
        return statusmensagem;
    }

    public void setStatusmensagem(String statusmensagem) {
        this.statusmensagem = statusmensagem;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(String veiculo) {
        this.veiculo = veiculo;
    }

    public String getNomeempresa() {
        return nomeempresa;
    }

    public void setNomeempresa(String  nomeempresa) {
        this.nomeempresa = nomeempresa;
    }

    public String getStatusconcorre() {
        return statusconcorre;
    }

    public void setStatusconcorre(String statusconcorre) {
        this.statusconcorre = statusconcorre;
    }

    public String getAutonomoconcorre() {
        return autonomoconcorre;
    }

    public void setAutonomoconcorre(String autonomoconcorre) {
        this.autonomoconcorre = autonomoconcorre;
    }

    public String getTiporastreador() {
        return tiporastreador;
    }

    public void setTiporastreador(String tiporastreador) {
        this.tiporastreador = tiporastreador;
    }

    public String getRastreador() {
        return rastreador;
    }

    public void setRastreador(String rastreador) {
        this.rastreador = rastreador;
    }

    public String getCarroceria() {
        return carroceria;
    }

    public void setCarroceria(String carroceria) {
        this.carroceria = carroceria;
    }

    public String getCartao() {
        return cartao;
    }

    public void setCartao(String cartao) {
        this.cartao = cartao;
    }

    /**
     * telefone is a plain String here, not a Telefone object.
     */
    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    /**
     * A field named idoferta also exists in VagaList; nothing in this class links the two objects.
     */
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

    /**
     * Returned exactly as set; no count is kept or derived here.
     */
    public String getQuantidadeconcorre() {
        return quantidadeconcorre;
    }

    public void setQuantidadeconcorre(String quantidadeconcorre) {
        this.quantidadeconcorre = quantidadeconcorre;
    }

    public String getDatahora() {
        return datahora;
    }

    public void setDatahora(String datahora) {
        this.datahora = datahora;
    }
}
