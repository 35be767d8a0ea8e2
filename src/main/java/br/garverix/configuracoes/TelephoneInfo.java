/*
 * Wraps TelephonyManager to read the device's line-1 phone number, returning an empty string when
 * none is available.
 */
package br.garverix.configuracoes;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephoneInfo {
    private TelephonyManager telephonyManager;
    private Context context;

    public TelephoneInfo(Context context) {
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        this.context = context;
    }

    public String getPhoneNumber() {
        String phoneNumber = "";
        try {
            String line1Number = telephonyManager.getLine1Number();
            // A null or blank number yields "", and a NullPointerException is swallowed the same
            // way.
            if ((line1Number != null)
                    && (!line1Number.trim().equals("")))
                phoneNumber = telephonyManager.getLine1Number();
        } catch (NullPointerException ignored) {
        }

        return phoneNumber;
    }

    /**
     * Always true, whatever the permissions or device state.
     */
    public boolean isAllowed() {
        return true;
    }
}
