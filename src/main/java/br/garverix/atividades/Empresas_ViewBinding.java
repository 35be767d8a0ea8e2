/*
 * Binds the toolbar, title, description and filter bar views of Empresas to its fields by id, and
 * fails if any required view is missing or has another type. unbind nulls those fields and the
 * target. A second unbind throws because the target is already cleared.
 */
package br.garverix.atividades;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Empresas_ViewBinding<T extends Empresas> implements Unbinder {
  protected T target;

  public Empresas_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitulo = Utils.findRequiredViewAsType(source, R.id.tvTitulo, "field 'tvTitulo'", TextView.class);
    target.tvDescricao = Utils.findRequiredViewAsType(source, R.id.tvDescricao, "field 'tvDescricao'", TextView.class);
    target.llFiltroTop = Utils.findRequiredViewAsType(source, R.id.llFiltroTop, "field 'llFiltroTop'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.tvTitulo = null;
    target.tvDescricao = null;
    target.llFiltroTop = null;

    this.target = null;
  }
}
