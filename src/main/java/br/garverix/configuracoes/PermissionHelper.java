/*
 * Checks runtime permissions for an activity and reacts to the result. checkPermissions asks the
 * system for the missing ones and returns whether all were already granted. requestPermissions
 * instead shows a PermissionDialog when one is missing, throttled to once a week for Checkin
 * through a stored date. When everything is granted, it calls the follow-up action of
 * Configuracoes, ActivityFreteDetalhes or Cargas. The flags are static and shared by every caller.
 */
package br.garverix.configuracoes;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import br.garverix.atividades.Cargas;
import br.garverix.atividades.Checkin;
import br.garverix.atividades.Configuracoes;
import br.garverix.atividades.fretedetalhes.ActivityFreteDetalhes;
import br.garverix.dialogs.PermissionDialog;
import br.garverix.preferences.PreferenceStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PermissionHelper {

    /**
     * The activity's permission callback receives this code for requests made by checkPermissions.
     */
    public static int requestCode = 124;
    public static boolean allGranted = true;
    public static boolean permitted = false;

    public static boolean checkPermissions(Activity context, String[] permissions) {

        List<String> permissionsToRequest = new ArrayList<>();

        // Reset on each call so a denial from an earlier call does not carry over.
        PermissionHelper.allGranted = true;

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager
                    .PERMISSION_GRANTED) {
                allGranted = false;
                permissionsToRequest.add(permissions[i]);
            }
        }

        if (permissionsToRequest.size() > 0)
            ActivityCompat.requestPermissions(context, permissionsToRequest.toArray(new
                    String[permissionsToRequest.size()]), requestCode);

        // Reflects the state before the request; permissions granted in the system prompt are seen
        // only by a later call.
        return allGranted;
    }

    public static void requestPermissions(final Activity context, final String[] permissions,
                                          final List<Integer> code) {

        // Stops at the first permission not granted, so permitted ends true only when all are
        // granted. With an empty array the loop doesn't run and permitted keeps its value from the
        // previous call.
        for (int i = 0; i < permissions.length; i++) {
            int status = ContextCompat.checkSelfPermission(context, permissions[i]);
            if (status == PackageManager.PERMISSION_GRANTED) {
                permitted = true;
            } else {
                permitted = false;

                if (context instanceof Checkin) {
                    PreferenceStore prefCheckin = new PreferenceStore(context);

                    String date = prefCheckin.getValue("permission_date");

                    boolean canShowMessage = true;

                    if (date.equals("")) {
                        prefCheckin.putValue("permission_date", currentDateTime());
                    } else {
                        // A stored date older than a week resets the clock and lets the dialog
                        // show. Within the week the denial counts as permitted, so no dialog
                        // appears.
                        if (isOlderThanWeek(date)) {
                            prefCheckin.putValue("permission_date", currentDateTime());
                        } else
                            canShowMessage = false;
                    }

                    // a mensagem só volta a ser exibida uma semana depois da última vez
                    if (!canShowMessage)
                        permitted = true;
                }
                break;
            }
        }

        if (!permitted) {
            PermissionDialog dialog = new PermissionDialog(context, permissions);
            dialog.createBuilder();

            dialog.addMessages(code, context);

            PreferenceStore prefPermission = new PreferenceStore(context);
            // Any value stored under the activity's class name switches the dialog from a continue
            // button to a settings button.
            String disabled = prefPermission.getValue(context.getLocalClassName());
            if (disabled.equals(""))
                dialog.addContinueButton();
            else
                dialog.addSettingsButton();
            dialog.show();

        } else {
            if (context instanceof Configuracoes) {
                ((Configuracoes) context).sendWhatsappContact();
            }
            if (context instanceof ActivityFreteDetalhes) {
                ((ActivityFreteDetalhes) context).onPermissionsGranted();
            }

            if (context instanceof Cargas) {
                ((Cargas) context).openMapa();
            }
        }
    }

    public static String currentDateTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        return df.format(c.getTime());
    }

    public static boolean isOlderThanWeek(String storedDate) {
        String now = currentDateTime();

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        try {
            Date stored = format.parse(storedDate);
            Date nowDate = format.parse(now);

            //in milliseconds
            long diff = nowDate.getTime() - stored.getTime();

            // Whole days by integer division, so "more than 7" means at least 8 full days; 7 days
            // 23 hours gives 7 and returns false. An unparsable stored date also returns false.
            long diffDays = diff / (24 * 60 * 60 * 1000);
            if (diffDays > 7)
                return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }
}
