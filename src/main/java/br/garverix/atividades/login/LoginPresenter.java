/*
 * Sits between the login screen and LoginModelImpl: it validates the plate and password read from
 * the screen's fields, starts the request and, as the model's listener, reacts to the outcome. On
 * success it stores the token, the plate and the submitted country, registers the device with
 * CheckinRegistrar and moves on to check-in; on failure it hands the message and code back to the
 * view. It also builds the country spinner and the country list for the activity.
 */
package br.garverix.atividades.login;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.adapters.SpinnerPaisAdapter;
import br.garverix.configuracoes.AppUtils;
import br.garverix.construtores.SpinnerPais;
import br.garverix.fcm.CheckinRegistrar;
import br.garverix.preferences.PreferenceStore;

import java.util.ArrayList;

public class LoginPresenter implements LoginModel.LoginListener {

    private final LoginView view;
    private final LoginModelImpl model;
    private final CheckinRegistrar fcm;
    private final PreferenceStore storage;
    private Activity activity;
    /**
     * Country of the latest submitted request; it is saved on success, so the stored value matches
     * what was sent even if the spinner changed while the request was pending.
     */
    private String lastPais;

    public LoginPresenter(LoginView view, Activity activity) {
        this.activity = activity;
        this.view = view;
        model = new LoginModelImpl();
        fcm = new CheckinRegistrar();
        storage = new PreferenceStore(activity);
    }

    public void advanceWhenLength(CharSequence s, int length, EditText targetTextField) {
        if (s.toString().length() == length) {
            view.focusField(targetTextField);
        }
    }

    public Spinner setupPaisSpinner(View paisDialogView, Activity activity) {
        Spinner paisSpinner = (Spinner) paisDialogView.findViewById(R.id.spPais);

        SpinnerPais spinnerPais = new SpinnerPais(activity);

        SpinnerPaisAdapter adapter = spinnerPais.getAdapterPais();
        String pais = AppUtils.getCountry(activity);
        Log.i("checkin", "getSpinnerPais: " + pais);
        paisSpinner.setAdapter(adapter);

        return paisSpinner;
    }

    public ArrayList<SpinnerPais> loadPaises(Activity activity) {
        SpinnerPais spinnerPais = new SpinnerPais(activity);
        return spinnerPais.getList();
    }

    public void submitLogin(EditText editPlaca1, EditText editPlaca2, TextView tvInvisibleArg, TextView tvInvisiblePlaca1,
                            TextView tvInvisiblePlaca2, EditText editSenha, EditText editPlacaArg, String pais) {
        String placaString = null;

        // Brazilian plates: the first field needs at least 3 non-blank characters and the second
        // at least 4; the plate sent is both raw texts joined, so "ABC" and "1234" give "ABC1234".
        // Checking stops at the first field that fails.
        if(pais.equals("Brasil")) {
            if (!editPlaca1.getText().toString().trim().equals("") && editPlaca1.getText().toString().trim().length() >= 3) {
                if (!editPlaca2.getText().toString().trim().equals("") && editPlaca2.getText().toString().trim().length() >= 4) {
                    placaString = editPlaca1.getText().toString() + editPlaca2.getText().toString();
                } else {
                    view.showPlacaError(tvInvisiblePlaca2);
                    return;
                }
            } else {
                view.showPlacaError(tvInvisiblePlaca1);
                return;
            }
        } else {
            // Every other country uses the single field, which needs at least 6 characters after
            // trimming; its text is sent untrimmed.
            if (!editPlacaArg.getText().toString().trim().equals("") && editPlacaArg.getText().toString().trim().length() >= 6) {
                placaString = editPlacaArg.getText().toString();
            } else {
                view.showPlacaError(tvInvisibleArg);
                return;
            }
        }

        // The password is only checked for being non-blank; no request starts and no progress
        // shows until every check passes.
        if (editSenha.getText().toString().trim().equals("")) {
            view.showSenhaError();

        } else {
            lastPais = pais;
            view.showProgress();
            // Passing this makes the presenter the listener, so the result comes back to
            // onLoginSuccess or onLoginError.
            model.login(activity, placaString, editSenha.getText().toString(), pais, this);
        }
    }

    @Override
    public void onLoginSuccess(Login login) {
        if (view != null) {
            storage.putValue("token", login.getToken());
            storage.putValue("placa", login.getPlaca());
            storage.putValue("pais", lastPais);

            // Registration uses the new login token; "2" and the app version are passed as given.
            fcm.register(activity, AppUtils.getFcmToken(activity), login.getToken(), "2" ,AppUtils.getAppVersion());

            view.hideProgress();
            view.navigateToCheckin();
        }
    }

    @Override
    public void onLoginError(String msg, String errorCode) {
        if (view != null) {
            view.hideProgress();
            view.showError(msg, errorCode);
        }
    }
}
