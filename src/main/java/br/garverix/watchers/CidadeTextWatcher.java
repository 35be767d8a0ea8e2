/*
 * Clears the error shown on one AutoCompleteTextView as soon as its text changes; the before and
 * after callbacks do nothing.
 */
package br.garverix.watchers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

/**
 * Enquanto o usuario digita a cidade, tira o erro que a validacao pos no campo.
 */
public class CidadeTextWatcher implements TextWatcher {

    private Context context;
    private AutoCompleteTextView campoCidade;

    public CidadeTextWatcher(Context context, AutoCompleteTextView campoCidade) {
        this.context = context;
        this.campoCidade = campoCidade;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The check keeps setError(null) from being called on every keystroke once the field is
        // clean.
        if (campoCidade.getError() != null) {
            campoCidade.setError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
