/*
 * Lists what the presenter asks of the login screen: focusing fields, showing plate, password and
 * general errors, toggling progress and moving on to check-in.
 */
package br.garverix.atividades.login;

import android.widget.EditText;
import android.widget.TextView;

interface LoginView {
    void focusField(EditText editText);
    void showPlacaError(TextView textView);
    void showError(String msg, String errorCode);
    void showProgress();
    void hideProgress();
    void showSenhaError();
    void navigateToCheckin();
}
