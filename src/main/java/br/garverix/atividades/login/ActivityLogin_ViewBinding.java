/*
 * Connects the login activity's view fields to the views of its layout and later lets them go. The
 * constructor looks up each of the fifteen ids in the given root view and stores it, cast to the
 * field's type, in the target; unbind sets those same fields to null and drops the target.
 */
package br.garverix.atividades.login;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivityLogin_ViewBinding<T extends ActivityLogin> implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  public ActivityLogin_ViewBinding(T target, View view) {
    this.target = target;

    // Each lookup is required: the description string names the field in the failure raised when
    // the id is absent or the view has another type.
    target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editPlacaArg = Utils.findRequiredViewAsType(view, R.id.editPlacaArg, "field 'editPlacaArg'", EditText.class);
    target.tvInvisibleArg = Utils.findRequiredViewAsType(view, R.id.tvInvisibleArg, "field 'tvInvisibleArg'", TextView.class);
    target.editPlaca = Utils.findRequiredViewAsType(view, R.id.editPlaca, "field 'editPlaca'", EditText.class);
    target.tvInvisiblePlaca1 = Utils.findRequiredViewAsType(view, R.id.tvInvisiblePlaca1, "field 'tvInvisiblePlaca1'", TextView.class);
    target.editPlaca2 = Utils.findRequiredViewAsType(view, R.id.editPlaca2, "field 'editPlaca2'", EditText.class);
    target.tvInvisiblePlaca2 = Utils.findRequiredViewAsType(view, R.id.tvInvisiblePlaca2, "field 'tvInvisiblePlaca2'", TextView.class);
    target.editCadastroSenha1 = Utils.findRequiredViewAsType(view, R.id.editCadastroSenha1, "field 'editCadastroSenha1'", EditText.class);
    target.svGeral = Utils.findRequiredViewAsType(view, R.id.svGeral, "field 'svGeral'", CoordinatorLayout.class);
    target.btnRecuperarSenha = Utils.findRequiredViewAsType(view, R.id.btnRecuperarSenha, "field 'btnRecuperarSenha'", Button.class);
    target.tvFormatoPlaca = Utils.findRequiredViewAsType(view, R.id.tvFormatoPlaca, "field 'tvFormatoPlaca'", TextView.class);
    target.llPlacaMask = Utils.findRequiredViewAsType(view, R.id.llPlacaMask, "field 'llPlacaMask'", LinearLayout.class);
    target.llPlacaArg = Utils.findRequiredViewAsType(view, R.id.llPlacaArg, "field 'llPlacaArg'", LinearLayout.class);
    target.btEntrar = Utils.findRequiredViewAsType(view, R.id.btEntrar, "field 'btEntrar'", Button.class);
    target.tvInvisibleSenha = Utils.findRequiredViewAsType(view, R.id.tvInvisibleSenha, "field 'tvInvisibleSenha'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.editPlacaArg = null;
    target.tvInvisibleArg = null;
    target.editPlaca = null;
    target.tvInvisiblePlaca1 = null;
    target.editPlaca2 = null;
    target.tvInvisiblePlaca2 = null;
    target.editCadastroSenha1 = null;
    target.svGeral = null;
    target.btnRecuperarSenha = null;
    target.tvFormatoPlaca = null;
    target.llPlacaMask = null;
    target.llPlacaArg = null;
    target.btEntrar = null;
    target.tvInvisibleSenha = null;

    // Dropping the target releases the activity and marks the binding as cleared.
    this.target = null;
  }
}
