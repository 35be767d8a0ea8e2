package br.garverix.network;

import android.content.Context;

import okhttp3.Request;

/**
 * Starts the OkHttp request of a web service call: the builder carries the action and the version
 * given here as headers. The caller adds the URL and builds it.
 */
public class RequestFactory {

    private Context context;
    private String action;
    private String versao;

    public RequestFactory(Context context, String action, String versao) {
        this.context = context;
        this.action = action;
        this.versao = versao;
    }

    /**
     * action and versao also go in the query string. header() replaces any earlier value of the
     * same name instead of adding a second one.
     */
    public Request.Builder buildRequest() {
        return new Request.Builder()
                .header("action", action)
                .header("versao", versao);
    }
}
