/*
 * Binds Mapa's toolbar from the given root view on construction, failing if the view is absent or
 * of the wrong type; unbind clears that field and the stored target.
 */
package br.garverix.atividades;

import android.support.v7.widget.Toolbar;
import android.view.View;

import br.garverix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Mapa_ViewBinding<T extends Mapa> implements Unbinder {
  protected T target;

  public Mapa_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    this.target = null;
  }
}
