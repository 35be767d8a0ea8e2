/*
 * Assigns the toolbar field of Configuracoes from a root view and clears it in unbind.
 */
package br.garverix.atividades;

import android.support.v7.widget.Toolbar;
import android.view.View;

import br.garverix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Configuracoes_ViewBinding<T extends Configuracoes> implements Unbinder {

    protected T target;

    public Configuracoes_ViewBinding(T target, View source) {
        this.target = target;

        // Throws if R.id.toolbar is missing or not a Toolbar; Configuracoes.onCreate relies on
        // this field before setSupportActionBar.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;

        this.target = null;
    }
}
