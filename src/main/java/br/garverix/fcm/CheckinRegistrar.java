/*
 * Sends a device registration request through the RxJava-based API client and logs any failure.
 * The call runs on the io scheduler, and its callbacks arrive on the Android main thread. Each
 * parsed CheckinResponse is handed to handleResponse.
 */
package br.garverix.fcm;

import android.app.Activity;
import android.util.Log;

import br.garverix.api.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

/**
 * Registers the device through the API service with a fixed API version (versao) of "35".
 */
public class CheckinRegistrar {

    private String versao = "35";
    private String registrationAction = "registrationid";

    public CheckinRegistrar() {
    }

    /**
     * The same registrationAction and versao values go both to the ApiClient constructor and into
     * the request as its first and fifth arguments. versaoApp is forwarded as given.
     */
    public void register(final Activity activity, String regId, String token, String save, String versaoApp) {

        ApiClient apiClient = new ApiClient(activity, registrationAction, versao);

        apiClient.createService().registerDevice(registrationAction, regId, token, save, versao, versaoApp)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CheckinResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the error message is logged, at info level under the checkin tag;
                        // the failure is neither retried nor reported to the caller.
                        Log.i("checkin", "onError: registro " + e.getMessage());
                    }

                    @Override
                    public void onNext(CheckinResponse checkinResponse) {
                        handleResponse(checkinResponse);
                    }

                    public void handleResponse(CheckinResponse checkinResponse) {


                    }
                });
    }
}
