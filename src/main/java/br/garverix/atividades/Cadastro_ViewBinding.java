/*
 * Connects a Cadastro instance to the views of its layout through ButterKnife: the constructor
 * looks up each view by resource id under source and stores it in the matching field of target,
 * and unbind sets those same fields back to null. Every lookup is required, so a missing id or a
 * view of another type stops the binding with an error naming the field. The binding holds target
 * between the two calls, and unbind may run only once.
 */
package br.garverix.atividades;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.garverix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * T lets one binding serve Cadastro or any subclass; the fields it writes are set directly, so
 * they cannot be private.
 */
public class Cadastro_ViewBinding<T extends Cadastro> implements Unbinder {
    /**
     * Kept only so unbind knows which object to clear; it is null after unbind.
     */
    protected T target;

    /**
     * source is the root searched for every id, so all of these views must already be inflated
     * under it when the binding is built.
     */
    public Cadastro_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted text names the field in the error that findRequiredViewAsType raises when the
        // view is absent or of another type, e.g. field 'campoNome' when editCadastroNome is not
        // found.
        target.campoNome = Utils.findRequiredViewAsType(source, R.id.editCadastroNome, "field 'campoNome'", EditText.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.btnRecuperarSenha = Utils.findRequiredViewAsType(source, R.id.btnRecuperarSenha, "field 'btnRecuperarSenha'", Button.class);
        target.btnPlacaExiste = Utils.findRequiredViewAsType(source, R.id.btnPlacaExiste, "field 'btnPlacaExiste'", Button.class);
        target.btnChat = Utils.findRequiredViewAsType(source, R.id.btnChat, "field 'btnChat'", Button.class);
        target.campoPlaca = Utils.findRequiredViewAsType(source, R.id.editPlaca, "field 'campoPlaca'", EditText.class);
        target.campoPlaca2 = Utils.findRequiredViewAsType(source, R.id.editPlaca2, "field 'campoPlaca2'", EditText.class);
        target.campoPlacaArg = Utils.findRequiredViewAsType(source, R.id.editPlacaArg, "field 'campoPlacaArg'", EditText.class);
        target.campoSenha1 = Utils.findRequiredViewAsType(source, R.id.editCadastroSenha1, "field 'campoSenha1'", EditText.class);
        target.llPlacaMask = Utils.findRequiredViewAsType(source, R.id.llPlacaMask, "field 'llPlacaMask'", LinearLayout.class);
        target.llPlacaArg = Utils.findRequiredViewAsType(source, R.id.llPlacaArg, "field 'llPlacaArg'", LinearLayout.class);
        // These four are typed as TextView, so each view under these ids must be a TextView or a
        // subclass of it.
        target.tipoError = Utils.findRequiredViewAsType(source, R.id.tvInvisibleTipo, "field 'tipoError'", TextView.class);
        target.carroceriaError = Utils.findRequiredViewAsType(source, R.id.tvInvisibleCarroceria, "field 'carroceriaError'", TextView.class);
        target.rastreadorError = Utils.findRequiredViewAsType(source, R.id.tvInvisibleRastreador, "field 'rastreadorError'", TextView.class);
        target.anoError = Utils.findRequiredViewAsType(source, R.id.tvInvisibleAno, "field 'anoError'", TextView.class);
        target.llLayoutparams = Utils.findRequiredViewAsType(source, R.id.llLayoutparams, "field 'llLayoutparams'", LinearLayout.class);
        target.tvFormatoPlaca = Utils.findRequiredViewAsType(source, R.id.tvFormatoPlaca, "field 'tvFormatoPlaca'", TextView.class);
        target.editCadastroPais = Utils.findRequiredViewAsType(source, R.id.editCadastroPais, "field 'editCadastroPais'", EditText.class);
        // editCadastroPais and tiCadastroPais are bound separately, one as an EditText and one as
        // a TextInputLayout, each under its own id; the Estado pair below follows the same
        // pattern.
        target.tiCadastroPais = Utils.findRequiredViewAsType(source, R.id.tiCadastroPais, "field 'tiCadastroPais'", TextInputLayout.class);
        // The ViewFlipper is bound like any other view; nothing here chooses which of its children
        // is shown.
        target.vfCadastrar = Utils.findRequiredViewAsType(source, R.id.vfCadastrar, "field 'vfCadastrar'", ViewFlipper.class);
        target.editCadastroEstado = Utils.findRequiredViewAsType(source, R.id.editCadastroEstado, "field 'editCadastroEstado'", EditText.class);
        target.tiCadastroEstado = Utils.findRequiredViewAsType(source, R.id.tiCadastroEstado, "field 'tiCadastroEstado'", TextInputLayout.class);
        // Declared as AutoCompleteTextView, so the view with this id must be that class or a
        // subclass.
        target.editTextEstadoEmpresas = Utils.findRequiredViewAsType(source, R.id.editTextEstadoEmpresas, "field 'editTextEstadoEmpresas'", AutoCompleteTextView.class);
        target.llTelefones = Utils.findRequiredViewAsType(source, R.id.llTelefones, "field 'llTelefones'", LinearLayout.class);
        target.etTipoVeiculo = Utils.findRequiredViewAsType(source, R.id.etTipoVeiculo, "field 'etTipoVeiculo'", EditText.class);
        target.etCarroceria = Utils.findRequiredViewAsType(source, R.id.etCarroceria, "field 'etCarroceria'", EditText.class);
        target.etRastreador = Utils.findRequiredViewAsType(source, R.id.etRastreador, "field 'etRastreador'", EditText.class);
        target.etAno = Utils.findRequiredViewAsType(source, R.id.etAno, "field 'etAno'", EditText.class);
        // Like the four fields above, these seven targets are plain TextView bindings, each under
        // its own id.
        target.tvInvisiblePlaca1 = Utils.findRequiredViewAsType(source, R.id.tvInvisiblePlaca1, "field 'tvInvisiblePlaca1'", TextView.class);
        target.tvInvisiblePlaca2 = Utils.findRequiredViewAsType(source, R.id.tvInvisiblePlaca2, "field 'tvInvisiblePlaca2'", TextView.class);
        target.tvInvisibleArg = Utils.findRequiredViewAsType(source, R.id.tvInvisibleArg, "field 'tvInvisibleArg'", TextView.class);
        target.tvInvisibleNome = Utils.findRequiredViewAsType(source, R.id.tvInvisibleNome, "field 'tvInvisibleNome'", TextView.class);
        target.tvInvisibleEstado = Utils.findRequiredViewAsType(source, R.id.tvInvisibleEstado, "field 'tvInvisibleEstado'", TextView.class);
        target.tvInvisiblePais = Utils.findRequiredViewAsType(source, R.id.tvInvisiblePais, "field 'tvInvisiblePais'", TextView.class);
        target.tvInvisibleCidade = Utils.findRequiredViewAsType(source, R.id.tvInvisibleCidade, "field 'tvInvisibleCidade'", TextView.class);
    }

    @Override
    public void unbind() {
        // A local copy keeps the null check and all resets acting on the same object.
        T target = this.target;
        // A second call, or any call after target was cleared, fails here rather than doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // Every field set in the constructor is reset here so target stops holding the views; a
        // binding added above needs a matching line in this list.
        target.campoNome = null;
        target.toolbar = null;
        target.btnRecuperarSenha = null;
        target.btnPlacaExiste = null;
        target.btnChat = null;
        target.campoPlaca = null;
        target.campoPlaca2 = null;
        target.campoPlacaArg = null;
        target.campoSenha1 = null;
        target.llPlacaMask = null;
        target.llPlacaArg = null;
        target.tipoError = null;
        target.carroceriaError = null;
        target.rastreadorError = null;
        target.anoError = null;
        target.llLayoutparams = null;
        target.tvFormatoPlaca = null;
        target.editCadastroPais = null;
        target.tiCadastroPais = null;
        target.vfCadastrar = null;
        target.editCadastroEstado = null;
        target.tiCadastroEstado = null;
        target.editTextEstadoEmpresas = null;
        target.llTelefones = null;
        target.etTipoVeiculo = null;
        target.etCarroceria = null;
        target.etRastreador = null;
        target.etAno = null;
        target.tvInvisiblePlaca1 = null;
        target.tvInvisiblePlaca2 = null;
        target.tvInvisibleArg = null;
        target.tvInvisibleNome = null;
        target.tvInvisibleEstado = null;
        target.tvInvisiblePais = null;
        target.tvInvisibleCidade = null;

        // Cleared last; this is what makes the check at the start reject any later call.
        this.target = null;
    }
}
