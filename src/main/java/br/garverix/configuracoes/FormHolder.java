package br.garverix.configuracoes;

import android.support.v7.widget.CardView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * View holder for one form card; spinnerUf and spinnerCidade come from the constructor arguments
 * localidade and cidade, in that crossed order.
 */
public class FormHolder {
    private Spinner spinnerUf;
    private Spinner spinnerCidade;
    private Spinner spinnerTipo;
    private EditText campoTexto;
    private ImageView imagem;
    private LinearLayout layout;
    private CardView cardView;
    /**
     * position and quantity are set only through setters and start at 0.
     */
    private int position;
    private int quantity;
    private String valor = "";
    private TextView textoPrincipal;
    private TextView textoSecundario;
    private TextView textoRodape;
    
    public FormHolder(LinearLayout linearLayout, CardView cardView, Spinner
            cidade, Spinner localidade, EditText
            texto, ImageView image, TextView tvPrincipal, TextView tvSecundario, TextView tvRodape, Spinner spinnerTipo) {
        this.spinnerUf = localidade;
        this.spinnerCidade = cidade;
        this.spinnerTipo = spinnerTipo;
        this.campoTexto = texto;
        this.cardView = cardView;
        this.imagem = image;
        this.layout = linearLayout;
        this.textoPrincipal = tvPrincipal;
        this.textoSecundario = tvSecundario;
        this.textoRodape = tvRodape;
    }

    public Spinner getSpinnerTipo() { return spinnerTipo; }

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

    public void setCardView(CardView cardView) {
        this.cardView = cardView;
    }

    public Spinner getSpinnerCidade() {
        return spinnerCidade;
    }

    public Spinner getSpinnerUf() {
        return spinnerUf;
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
