package br.garverix.atividades;

import android.view.View;
import android.widget.TextView;

import br.garverix.R;

import butterknife.Unbinder;

/**
 * Binds tvFiltro from the inflated view into Cargas.
 */
public class Cargas_ViewBinding<T extends Cargas> implements Unbinder {
    protected T target;

    public Cargas_ViewBinding(T target, View source) {
        this.target = target;

        target.tvFiltro = butterknife.a.a_2.a(source, R.id.tvFiltro, "field 'tvFiltro'", TextView.class);
    }

}
