/*
 * Builds the same five-field device JSON as AppUtils.getDeviceInfo, with sdkVersion read from
 * Build.VERSION.SDK.
 */
package br.garverix.configuracoes;

import android.os.Build;

public class DeviceInfo {
    public String getDeviceJson() {
        return "{\"osVersion\":\"" + System.getProperty("os.version") + "\",\"sdkVersion\":\"" + Build.VERSION.SDK + "\",\"device\":\"" + Build.DEVICE + "\",\"model\":\"" + Build.MODEL + "\",\"product\":\"" + Build.PRODUCT + "\"}";
    }
}
