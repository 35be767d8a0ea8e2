/*
 * Declares the callback through which a login request reports its outcome.
 */
package br.garverix.atividades.login;

interface LoginModel {

    interface LoginListener {
        void onLoginSuccess(Login login);
        void onLoginError(String msg, String errorCode);
    }
}
