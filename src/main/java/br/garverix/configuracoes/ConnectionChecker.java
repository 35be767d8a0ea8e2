package br.garverix.configuracoes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Informa se ha uma rede ativa e conectada (precisa de ACCESS_NETWORK_STATE).
 */
public class ConnectionChecker {

    public boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Null means there is no active network. A network that exists but is not connected also
        // gives false.
        return info != null && info.isConnected();
    }
}
