/*
 * Binds the toolbar of ExcluirVeiculo by id and requires it to exist as a Toolbar. unbind clears
 * it and the target, and throws if called again.
 */
package br.garverix.atividades;

import android.support.v7.widget.Toolbar;
import android.view.View;

import br.garverix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ExcluirVeiculo_ViewBinding<T extends ExcluirVeiculo> implements Unbinder {
  protected T target;

  public ExcluirVeiculo_ViewBinding(T target, View source) {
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
