/*
 * Assigns the tvFiltro field of Cargas from a root view and clears it in unbind.
 */
package br.garverix.atividades;

import android.view.View;
import android.widget.TextView;

import br.garverix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Cargas_ViewBinding<T extends Cargas> implements Unbinder {
    protected T target;

    public Cargas_ViewBinding(T target, View source) {
        this.target = target;

        // Throws if R.id.tvFiltro is missing or is not a TextView.
        target.tvFiltro = Utils.findRequiredViewAsType(source, R.id.tvFiltro, "field 'tvFiltro'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Throws on a second unbind, because target is nulled at the end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvFiltro = null;

        this.target = null;
    }
}
