/*
 * Reports whether any running process whose name equals the app's package currently has foreground
 * importance.
 */
package br.garverix.configuracoes;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Informa se o processo do app esta em primeiro plano.
 */
public class ForegroundChecker {

    public boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processos = manager.getRunningAppProcesses();
        // The system may return null when it reports no processes; that is treated as not in the
        // foreground.
        if (processos == null) {
            return false;
        }
        String pacote = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo processo : processos) {
            // The name must equal the package exactly, so processes with a name suffix such as
            // ":remote" are not counted.
            if (processo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processo.processName.equals(pacote)) {
                return true;
            }
        }
        return false;
    }
}
