package br.garverix.atividades;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;

import butterknife.Unbinder;

/**
 * Binds the Checkin toolbar and service-status views from the inflated layout.
 */
public class Checkin_ViewBinding<T extends Checkin> implements Unbinder {
    protected T target;

    public Checkin_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbar = butterknife.a.a_2.a(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // vAtendimento is bound without a type, so it stays a plain View.
        target.vAtendimento = butterknife.a.a_2.a(source, R.id.vAtendimento, "field 'vAtendimento'");
        target.llAtendimento = butterknife.a.a_2.a(source, R.id.llAtendimento, "field 'llAtendimento'", LinearLayout.class);
        target.atendimentoStatus = butterknife.a.a_2.a(source, R.id.atendimentoStatus, "field 'atendimentoStatus'", TextView.class);
    }

}
