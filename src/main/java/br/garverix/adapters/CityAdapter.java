package br.garverix.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import br.garverix.localizacao.Cidade;

import java.util.ArrayList;

/**
 * Lista de cidades dos AutoCompleteTextView: o filtro do ArrayAdapter compara o texto digitado com
 * o nome (Cidade.toString()), e getItem devolve a Cidade.
 */
public class CityAdapter extends ArrayAdapter<Cidade> {

    public CityAdapter(Context context, int resource, ArrayList<Cidade> cidades) {
        // resource must be a layout whose root is a TextView, because ArrayAdapter writes each
        // toString() into it.
        super(context, resource, cidades);
    }
}
