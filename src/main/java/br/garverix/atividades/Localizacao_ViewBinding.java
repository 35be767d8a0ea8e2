/*
 * Binds and clears the toolbar field of a Localizacao instance: the constructor looks up
 * R.id.toolbar in the source view, and unbind nulls it.
 */
package br.garverix.atividades;

import android.support.v7.widget.Toolbar;
import android.view.View;

import br.garverix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Localizacao_ViewBinding<T extends Localizacao> implements Unbinder {

  protected T target;

  public Localizacao_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    this.target = null;
  }
}
