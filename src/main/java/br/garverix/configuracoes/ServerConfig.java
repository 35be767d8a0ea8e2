package br.garverix.configuracoes;

import android.content.Context;

public class ServerConfig {

    private Context context;

    public ServerConfig(Context context) {
        this.context = context;
    }

    public ServerConfig(){

    }

    /**
     * The context is never used; the system property "garverix.baseUrl" points the app at another
     * backend (such as the stand-in on this machine), and the fixed URL is the default.
     */
    public String getBaseUrl(){
        return System.getProperty("garverix.baseUrl", "https://www.cargoline.example/");
    }
}
