/*
 * Read-only holder for one company record. All twenty values go in through the single constructor
 * in one fixed order and come back unchanged through the getters. There are no setters, parsing or
 * checks, so empty or null values pass through exactly as given. Every parameter is a String, so a
 * swapped pair of arguments still compiles and silently lands in the wrong field. Callers must
 * therefore follow the constructor's order exactly.
 */
package br.garverix.atividades;

/**
 * Uma empresa, com os campos na ordem das tags de "empresas_detalhes": token, empresa, setor,
 * cidade, estado, site, telefone1, telefone2, celular, contato1-3, endereco, urlimagemp,
 * urlimagemg, whatsapp, nextel, novo_telefone, novo_celular, novo_whatsapp.
 */
public class StringArgs {

    /**
     * First in the tag order given above, so by position it takes the "token" value; getId returns
     * it unchanged.
     */
    private String id;
    private String empresa;
    private String setor;
    private String cidade;
    private String estado;
    private String site;
    private String telefone1;
    private String telefone2;
    private String celular;
    private String contato1;
    private String contato2;
    private String contato3;
    private String endereco;
    /**
     * By their place in the order, imagem takes the urlimagemp value and imagemG takes the
     * urlimagemg value.
     */
    private String imagem;
    private String imagemG;
    private String whatsapp;
    private String nextel;
    /**
     * The three novo* fields close the order and are kept apart from telefone1, celular and
     * whatsapp; nothing here merges them or prefers one over the other.
     */
    private String novoTelefone;
    private String novoCelular;
    private String novoWhatsapp;

    /**
     * The parameter order is the tag order of the class comment, and each argument is stored as
     * passed.
     */
    public StringArgs(String id, String empresa, String setor, String cidade, String estado, String site, String telefone1, String telefone2, String celular, String contato1, String contato2, String contato3, String endereco, String imagem, String imagemG, String whatsapp, String nextel, String novoTelefone, String novoCelular, String novoWhatsapp) {
        this.id = id;
        this.empresa = empresa;
        this.setor = setor;
        this.cidade = cidade;
        this.estado = estado;
        this.site = site;
        this.telefone1 = telefone1;
        this.telefone2 = telefone2;
        this.celular = celular;
        this.contato1 = contato1;
        this.contato2 = contato2;
        this.contato3 = contato3;
        this.endereco = endereco;
        this.imagem = imagem;
        this.imagemG = imagemG;
        this.whatsapp = whatsapp;
        this.nextel = nextel;
        this.novoTelefone = novoTelefone;
        this.novoCelular = novoCelular;
        this.novoWhatsapp = novoWhatsapp;
    }

    public String getId() {
        return id;
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getSetor() {
        return setor;
    }

    public String getCidade() {
        return cidade;
    }

    public String getEstado() {
        return estado;
    }

    public String getSite() {
        return site;
    }

    public String getTelefone1() {
        return telefone1;
    }

    public String getTelefone2() {
        return telefone2;
    }

    public String getCelular() {
        return celular;
    }

    public String getContato1() {
        return contato1;
    }

    public String getContato2() {
        return contato2;
    }

    public String getContato3() {
        return contato3;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getImagem() {
        return imagem;
    }

    public String getImagemG() {
        return imagemG;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getNextel() {
        return nextel;
    }

    public String getNovoTelefone() {
        return novoTelefone;
    }

    public String getNovoCelular() {
        return novoCelular;
    }

    public String getNovoWhatsapp() {
        return novoWhatsapp;
    }
}
