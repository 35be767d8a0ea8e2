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
     * The context is never used; the URL is fixed.
     */
    public String getBaseUrl(){
        String accessUser = "https://www.cargoline.example/";
        return accessUser;
    }
}
