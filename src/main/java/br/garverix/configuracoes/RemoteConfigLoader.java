/*
 * Fills marcasJson from either remote config or a bundled asset file, and getList then turns it
 * into a List<Marca> with Gson. load returns the same loader so the two calls can be chained;
 * getList sees whatever load stored last.
 */
package br.garverix.configuracoes;

import android.app.Activity;

import br.garverix.R;
import br.garverix.construtores.Marca;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Classe responsável por carregar as marcas em tempo de execução,
 * pelo Firebase Remote Config ou a partir de um arquivo de assets
 */

public class RemoteConfigLoader {
    private Activity activity;
    private String marcasJson;
    private FirebaseRemoteConfig firebaseConfig;

    public RemoteConfigLoader(Activity activity) {

        this.activity = activity;
    }

    /**
     * purchase chooses the remote source, and configFile is read only when purchase is false. An
     * IOException is printed and leaves marcasJson unchanged, which is null on a first call.
     */
    public RemoteConfigLoader load(String configFile, boolean purchase) {

        try {
            if (purchase) {
                //if firebase
                firebaseConfig = FirebaseRemoteConfig.getInstance();

                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();
                firebaseConfig.setConfigSettings(configSettings);

                firebaseConfig.setDefaults(R.xml.remote_config_settings);

                // In seconds: a cached fetch younger than one hour is reused instead of asking the
                // server again.
                long cacheExpiration = 3600;

                if (firebaseConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                    cacheExpiration = 0;
                }

                // fetch runs asynchronously and the fetched values become active only in this
                // callback. The getString below therefore reads the defaults or values activated
                // by an earlier load.
                firebaseConfig.fetch(cacheExpiration)
                        .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    firebaseConfig.activateFetched();
                                }
                            }
                        });

                marcasJson = firebaseConfig.getString("marcas");
            } else {
                //senão, abre as marcas do arquivo de assets
                InputStream is = activity.getAssets().open(configFile);

                // The asset is read in one call into a buffer sized by available(), then decoded
                // as UTF-8.
                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                marcasJson = new String(buffer, "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Returns null for a missing or empty JSON string and for any class other than Marca.
     * Otherwise it returns a List<Marca>, which callers cast from Object.
     */
    public Object getList(Class type) {

        if (marcasJson != null && !marcasJson.equals("")){

            if (type.equals(Marca.class)) {
                Type listType = new TypeToken<List<Marca>>() {
                }.getType();
                return new Gson().fromJson(marcasJson, listType);
            }
        }

        return null;
    }
}
