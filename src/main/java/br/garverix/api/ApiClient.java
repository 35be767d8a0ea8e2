/*
 * Builds a Retrofit ApiService on the server's base URL, whose OkHttp client adds a fixed set of
 * headers to each call. The headers are taken once per createService call from a request that
 * RequestFactory builds, so all calls of one service carry the same values. Gson parses the bodies
 * and RxJava wraps the calls as Observables.
 */
package br.garverix.api;

import android.app.Activity;

import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the web service. Every request carries the same headers that
 * RequestFactory puts on the OkHttp requests of the tasks, for the action and version given here.
 */
public class ApiClient {

    private Activity activity;
    private String action;
    private String versao;

    public ApiClient(Activity activity, String action, String versao) {
        this.activity = activity;
        this.action = action;
        this.versao = versao;
    }

    public ApiService createService() {
        String baseUrl = new ServerConfig(activity).getBaseUrl();

        // The request is built only to read its headers; url is set because OkHttp will not build
        // a Request without one.
        final Headers headers = new RequestFactory(activity, action, versao).buildRequest()
                .url(baseUrl)
                .build()
                .headers();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        for (int i = 0; i < headers.size(); i++) {
                            // addHeader appends, so a header the call already has is kept and the
                            // copied value is added next to it.
                            builder.addHeader(headers.name(i), headers.value(i));
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return retrofit.create(ApiService.class);
    }
}
