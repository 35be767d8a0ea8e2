/*
 * Both the closed spinner and each drop-down row are drawn by one shared method. It reuses a
 * recycled row when it is given one, takes the SpinnerPais at that position from the list kept at
 * construction, and fills the label view named by textId and the flag image.
 */
package br.garverix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.construtores.SpinnerPais;

import java.util.ArrayList;

/**
 * Spinner de paises: cada linha mostra o nome e a bandeira do SpinnerPais (o "Selecione seu país"
 * nao tem bandeira).
 */
public class SpinnerPaisAdapter extends ArrayAdapter<SpinnerPais> {

    private int layout;
    private int textId;
    private ArrayList<SpinnerPais> paises;

    public SpinnerPaisAdapter(Context context, int layout, int textId, ArrayList<SpinnerPais> paises) {
        super(context, layout, textId, paises);
        this.layout = layout;
        this.textId = textId;
        this.paises = paises;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates only when no row is recycled; inflating against the parent with attachToRoot false
     * applies its layout params without attaching the row.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        SpinnerPais pais = paises.get(position);
        ((TextView) convertView.findViewById(textId)).setText(pais.getText());

        ImageView bandeira = (ImageView) convertView.findViewById(R.id.ivBandeiraPais);
        if (pais.getImageId() != null) {
            bandeira.setImageResource(pais.getImageId());
        } else {
            // A recycled row may still show another country's flag, so a country with no image id
            // clears it.
            bandeira.setImageDrawable(null);
        }
        return convertView;
    }
}
