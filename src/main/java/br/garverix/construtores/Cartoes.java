/*
 * Mixes card data (codcartao, nome, tipo, logo, status, possui) with two view references, a
 * LinearLayout and an ImageView, and an int counter qtdCartoesAtivos that starts at 0. The counter
 * and the views are set only through their setters and are not tied to the card strings.
 */
package br.garverix.construtores;

import android.widget.ImageView;
import android.widget.LinearLayout;

public class Cartoes {
    private String codcartao;
    private String nome;
    private String tipo;
    private String logo;
    private String status;
    private String possui;
    private LinearLayout visible;
    private ImageView img;
    private int qtdCartoesAtivos =0;
    /**
     * Index 0 becomes codcartao, then nome, tipo, logo, status and possui at indexes 1 to 5; fewer
     * than six arguments throw ArrayIndexOutOfBoundsException.
     */
    public Cartoes(String... args) {
        this.codcartao = args[0];
        this.nome = args[1];
        this.tipo = args[2];
        this.logo = args[3];
        this.status = args[4];
        this.possui = args[5];
    }
    /**
     * Leaves every string field and both view fields null.
     */
    public Cartoes() {  }

    public int getQtdCartoesAtivos() {
        return qtdCartoesAtivos;
    }

    public void setQtdCartoesAtivos(int qtdCartoesAtivos) {
        this.qtdCartoesAtivos = qtdCartoesAtivos;
    }

    public void setImg(ImageView img) {
        this.img = img;
    }

    public ImageView getImg() {
        return img;
    }

    public LinearLayout getVisible() {
        return visible;
    }

    public void setVisible(LinearLayout visible) {
        this.visible = visible;
    }

    public void setCodcartao(String codcartao) {
        this.codcartao = codcartao;
    }

    public String getPossui() {
        return possui;
    }

    public void setPossui(String possui) {
        this.possui = possui;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCodcartao() {
        return codcartao;
    }

    public String getLogo() {
        return logo;
    }

    public String getNome() {
        return nome;
    }

    public String getStatus() {
        return status;
    }

    public String getTipo() {
        return tipo;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Concatenates the six string fields and leaves out the views and counter. Only the nome
        // label has a space before it, so nome "A" and tipo "B" print as "nome: Atipo: B".
        return
                "codcartao: " + codcartao +
                        " nome: " + nome +
                        "tipo: " + tipo +
                        "logo: " + logo +
                        "status: " + status +
                        "possui: " + possui ;
    }
}
