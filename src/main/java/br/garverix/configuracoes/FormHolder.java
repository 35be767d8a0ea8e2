/*
 * Bundles the views of one form card (three spinners, a text field, an image, a layout and three
 * labels) together with a list position, a quantity and a string value. One object then carries
 * all of them between the code that builds the card and the code that reads it.
 */
package br.garverix.configuracoes;

import android.support.v7.widget.CardView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * View holder for one phone card: its type, carrier and country spinners.
 */
public class FormHolder {
    private Spinner spinnerOperadora;
    private Spinner spinnerTipo;
    private Spinner spinnerPais;
    private EditText campoTexto;
    private ImageView imagem;
    private LinearLayout layout;
    private CardView cardView;
    /**
     * Not set by the constructor; stays 0 until setPosition is called.
     */
    private int position;
    /**
     * Likewise 0 until setQuantity is called.
     */
    private int quantity;
    /**
     * Starts as an empty string rather than null, so getValor on a fresh holder returns "".
     */
    private String valor = "";
    private TextView textoPrincipal;
    private TextView textoSecundario;
    private TextView textoRodape;
    
    /**
     * The tipo spinner comes before the operadora spinner, and pais comes last. Swapping arguments
     * of the same type still compiles but wires the wrong views.
     */
    public FormHolder(LinearLayout linearLayout, CardView cardView, Spinner
            tipo, Spinner operadora, EditText
            texto, ImageView image, TextView tvPrincipal, TextView tvSecundario, TextView tvRodape, Spinner pais) {
        this.spinnerOperadora = operadora;
        this.spinnerTipo = tipo;
        this.spinnerPais = pais;
        this.campoTexto = texto;
        this.cardView = cardView;
        this.imagem = image;
        this.layout = linearLayout;
        this.textoPrincipal = tvPrincipal;
        this.textoSecundario = tvSecundario;
        this.textoRodape = tvRodape;
    }

    public Spinner getSpinnerPais() { return spinnerPais; }

    public void setValor(String value) {
        valor = value;
    }

    public String getValor() {
        return valor;
    }

    public TextView getTextoRodape() {
        return textoRodape;
    }

    public TextView getTextoSecundario() {
        return textoSecundario;
    }

    public TextView getTextoPrincipal() {
        return textoPrincipal;
    }

    public CardView getCardView() {
        return cardView;
    }

    /**
     * The only view that can be replaced after construction; all the others stay as given to the
     * constructor.
     */
    public void setCardView(CardView cardView) {
        this.cardView = cardView;
    }

    public Spinner getSpinnerTipo() {
        return spinnerTipo;
    }

    public Spinner getSpinnerOperadora() {
        return spinnerOperadora;
    }

    public EditText getCampoTexto() {
        return campoTexto;
    }

    public ImageView getImagem() {
        return imagem;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
