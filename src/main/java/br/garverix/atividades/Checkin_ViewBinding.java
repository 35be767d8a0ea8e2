/*
 * Assigns four Checkin view fields from a root view and nulls them in unbind. The target reference
 * is dropped after unbinding, so a repeated unbind throws IllegalStateException.
 */
package br.garverix.atividades;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Checkin_ViewBinding<T extends Checkin> implements Unbinder {
    protected T target;

    public Checkin_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // vAtendimento is taken as a plain View with no type check, unlike the three typed lookups
        // around it, each of which throws if its view is missing or of another type.
        target.vAtendimento = Utils.findRequiredView(source, R.id.vAtendimento, "field 'vAtendimento'");
        target.llAtendimento = Utils.findRequiredViewAsType(source, R.id.llAtendimento, "field 'llAtendimento'", LinearLayout.class);
        target.atendimentoStatus = Utils.findRequiredViewAsType(source, R.id.atendimentoStatus, "field 'atendimentoStatus'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.vAtendimento = null;
        target.llAtendimento = null;
        target.atendimentoStatus = null;

        this.target = null;
    }
}
