/*
 * Assigns the toolbar and the nested scroll view of DadosContato from a root view and nulls both
 * in unbind. The target reference is dropped after unbinding, so a repeated unbind throws
 * IllegalStateException.
 */
package br.garverix.atividades;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.garverix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DadosContato_ViewBinding<T extends DadosContato> implements Unbinder {
    protected T target;

    public DadosContato_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // Throws if R.id.scrollDadosContato is missing or is not a NestedScrollView.
        target.scrollDadosContato = Utils.findRequiredViewAsType(source, R.id.scrollDadosContato, "field 'scrollDadosContato'", NestedScrollView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.scrollDadosContato = null;

        this.target = null;
    }
}
