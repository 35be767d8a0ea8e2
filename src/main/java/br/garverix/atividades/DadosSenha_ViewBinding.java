/*
 * Assigns DadosSenha's toolbar field from the view with id toolbar in the given source, and clears
 * it again on unbind.
 */
package br.garverix.atividades;

import android.support.v7.widget.Toolbar;
import android.view.View;

import br.garverix.R;

import butterknife.Unbinder;

public class DadosSenha_ViewBinding<T extends DadosSenha> implements Unbinder {
  protected T target;

  public DadosSenha_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    this.target = null;
  }
}
