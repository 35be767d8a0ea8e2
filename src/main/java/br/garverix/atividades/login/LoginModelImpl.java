/*
 * Sends the login request and turns the answer into listener calls. The request runs on an IO
 * thread, and its result is delivered on the Android main thread, so the listener may update views
 * directly. Status "2" leads to onLoginSuccess; statuses "0" and "1" pass on the server's message
 * and status; any other status, a null answer or a request error gives a fixed message with an
 * empty code.
 */
package br.garverix.atividades.login;

import android.app.Activity;

import br.garverix.api.ApiClient;

import rx.Subscriber;

public class LoginModelImpl implements LoginModel {

    public void login(Activity activity, String placa, String senha, String pais, final LoginListener listener) {
        ApiClient service = new ApiClient(activity, "login", "32");
        service.createService().login("login", placa, senha, pais, "32", "json")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The empty code makes the activity show its no-connection text and a
                        // retry button.
                        listener.onLoginError("Houve algum erro ao fazer login.", "");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The untyped subscriber receives Object, so each item is cast to Login.
                        handleLogin((Login) o);
                    }

                    public void handleLogin(Login login){
                        if(login != null){
                            switch (login.getStatus()){
                                case "0":
                                    listener.onLoginError(login.getMsg(), login.getStatus());
                                    break;

                                case "1":
                                    listener.onLoginError(login.getMsg(), login.getStatus());
                                    break;

                                // Only status "2" counts as success; statuses outside "0", "1" and
                                // "2" are reported as a failed login, as an empty answer is.
                                case "2":
                                    listener.onLoginSuccess(login);
                                    break;

                                default:
                                    listener.onLoginError("Houve algum erro ao fazer login.", "");
                                    break;
                            }

                        } else {
                            listener.onLoginError("Houve algum erro ao fazer login.", "");
                        }
                    }
                });
    }
}
