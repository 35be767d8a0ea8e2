/*
 * Sets the toolbar field of a MeusCartoes target from the source view, and clears it on unbind.
 * findRequiredViewAsType fails when that view is missing or has another type, and a second unbind
 * throws IllegalStateException.
 */
package br.garverix.atividades;

import android.support.v7.widget.Toolbar;
import android.view.View;

import br.garverix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MeusCartoes_ViewBinding<T extends MeusCartoes> implements Unbinder {
    protected T target;

    public MeusCartoes_ViewBinding(T target, View source) {
        this.target = target;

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
