/*
 * Plain holder of five public view references for a vacancy item, with no behavior.
 */
package br.garverix.vagas;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VagaViews {

    public ImageView logo;
    public LinearLayout container;
    public TextView descricao;
    public TextView views;
    public TextView cidadeEstado;

}
