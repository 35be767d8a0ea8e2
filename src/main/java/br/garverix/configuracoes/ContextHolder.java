/*
 * Holds one process-wide Context in a lazily created single instance. getInstance is synchronized
 * so concurrent first calls still create only one holder, and setContext replaces the stored
 * context.
 */
package br.garverix.configuracoes;

import android.content.Context;

public class ContextHolder {
    private static ContextHolder instance;
    private Context context;

    public static synchronized ContextHolder getInstance() {
        if (instance == null) {
            instance = new ContextHolder();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private ContextHolder() {
    }
}
