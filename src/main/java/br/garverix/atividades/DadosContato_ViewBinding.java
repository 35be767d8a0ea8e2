package br.garverix.atividades;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.garverix.R;

import butterknife.Unbinder;

/**
 * Binds the toolbar and the scroll container of DadosContato from the inflated layout.
 */
public class DadosContato_ViewBinding<T extends DadosContato> implements Unbinder {
    protected T target;

    public DadosContato_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbar = butterknife.a.a_2.a(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.scrollDadosContato = butterknife.a.a_2.a(source, R.id.scrollDadosContato, "field 'scrollDadosContato'", NestedScrollView.class);
    }
}
