/*
 * Groups static helpers used across the app: unit conversion, digit stripping, adding a phone
 * contact and sharing text, reading the stored token, plate and tokenFcm values, building
 * device-info strings, rendering HTML, resetting stored user data and validating phone form rows.
 * The methods keep no state of their own. Their only shared data is the preference file behind
 * PreferenceStore, which the getters and clearPreferences read or write.
 */
package br.garverix.configuracoes;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.garverix.preferences.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppUtils {

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input: 3 dp at
     * density 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5.
     */
    public static int dpToPx(Context context, int dp){
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Removes every non-digit character, so "(11) 9876-5432" becomes "1198765432".
     */
    public static String keepDigits(String s) {
        return s.replaceAll("[^0-9]","");
    }

    /**
     * Builds one batch of three inserts: a raw contact with no account, then a name row and a
     * mobile-number row. Any exception from the batch makes the method return false.
     */
    public static boolean addContact(Activity activity, String name, String phone) {
        boolean success = false;

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The raw contact is the first operation, so this index is 0. The next two rows
        // back-reference it to get the raw contact id created within the same batch, so that
        // insert must stay first.
        int rawContactInsertIndex = ops.size();

        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());

        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(
                        StructuredName.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(Data.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        name).build());

        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)

                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phone)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());

        try
        {
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            success = true;
        }
        catch (Exception e)
        {
        }
        return success;
    }

    /**
     * A fixed value, independent of the installed package's versionCode that getVersionCode reads.
     */
    public static String getAppVersion(){
        return "119";
    }
    public static String getCountry(Activity activity) {
        String country = "";
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        country = manager.getSimCountryIso();
        // && binds before ||, so an empty ISO code or "br" gives "Brasil", and any other code,
        // such as "ar" or "us", gives "Argentina".
        country = !country.equals("br") && !country.equals("") || country == null ? "Argentina" : "Brasil";
        return country;
    }

    /**
     * The share is tried even when adding the contact failed. The intent is restricted to one app
     * package, so if that app is missing, startActivity throws and the method returns false even
     * though the contact may have been added.
     */
    public static boolean addContactAndShare(Activity activity, String name, String phone, String toastMsg, String textShare) {
        boolean success = addContact(activity, name, phone);
        Toast.makeText(activity, success ? toastMsg : "Não conseguimos adicionar o contato. Tente novamente.", Toast.LENGTH_LONG).show();

        try {
            Intent waIntent = new Intent();
            waIntent.setAction(Intent.ACTION_SEND);
            waIntent.putExtra(Intent.EXTRA_TEXT, textShare);
            waIntent.setType("text/plain");
            waIntent.setPackage("com.whatsapp");
            activity.startActivity(waIntent);
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * PreferenceStore returns "" for a missing key, so callers get "" before any token is stored.
     */
    public static String getToken(Context context) {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        return preferenceStore.getValue("token");
    }

    public static String getPlate(Context context) {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        return preferenceStore.getValue("placa");
    }

    public static String getFcmToken(Context context) {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        return preferenceStore.getValue("tokenFcm");
    }

    public static boolean isTestMode() {
        return false;
    }

    /**
     * Returns null only when the app's own package lookup throws NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        String version = null;
        try {
            version = String.valueOf(context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static String getVersionCode(Context context) {
        String version = null;
        try {
            version = String.valueOf(context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Builds a JSON object by hand with five string fields; the numeric SDK_INT is written as a
     * quoted string.
     */
    public static String getDeviceInfo() {
        return "{\"osVersion\":\"" + System.getProperty("os.version") + "\",\"sdkVersion\":\"" + Build.VERSION.SDK_INT + "\",\"device\":\"" + Build.DEVICE + "\",\"model\":\"" + Build.MODEL + "\",\"product\":\"" + Build.PRODUCT + "\"}";
    }

    public static String getDeviceInfoText() {
        return "osVersion: " + System.getProperty("os.version") + ",sdkVersion: " + Build.VERSION.SDK_INT + ",device: " + Build.DEVICE + ",model: " + Build.MODEL + ",product: " + Build.PRODUCT;
    }

    public static String getLinksKey() {
        return "links";
    }

    public static String getCheckinKey() {
        return "checkin";
    }

    /**
     * From API 24 the mode-taking overload is used; older releases have only the single-argument
     * form.
     */
    public static Spanned toSpanned(String text) {
        Spanned result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(text);
        }
        return result;
    }

    /**
     * Writes "" instead of removing the keys; getValue yields "" for missing keys as well, so
     * readers see the same result either way.
     */
    public static void clearPreferences(Activity activity) {
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.putValue("name", "");
        preferenceStore.putValue("mail", "");
        preferenceStore.putValue("phone", "");
        preferenceStore.putValue("placa", "");
        preferenceStore.putValue("token", "");
        preferenceStore.putValue("locationCheckin", "");
        preferenceStore.putValue("coordinates", "");
        preferenceStore.putValue("startService", "");
    }

    /**
     * Checks each row in order and stops at the first failing one: it sets the error on the field,
     * focuses it and returns false. A row tagged "Brasil" needs at least 14 characters after
     * trimming, so "(11) 98765-4321" (15) passes; other rows need 10, so "1234567" fails. An empty
     * list returns true. Each text field's tag must be non-null.
     */
    public static boolean validatePhones(ArrayList<FormHolder> listaTelefones) {
        int min = 10;
        boolean valid = false;
        for (int x = 0; x < listaTelefones.size(); x++) {

            if (listaTelefones.get(x).getCampoTexto().getTag().equals("Brasil"))
                min = 14;
            else
                min = 10;

            // A visible footer text on the row counts as an invalid phone before its length is
            // checked.
            if (listaTelefones.get(x).getTextoRodape().getVisibility() == View.VISIBLE) {
                listaTelefones.get(x).getCampoTexto().setError(new ErrorMessage().errorText("Telefone inválido"));
                listaTelefones.get(x).getCampoTexto().requestFocus();
                return valid;
            } else if (listaTelefones.get(x).getCampoTexto().getText().toString().trim().equals("") || listaTelefones.get(x).getCampoTexto().getText().toString().trim().length() < min) {
                listaTelefones.get(x).getCampoTexto().setError(new ErrorMessage().errorText("Telefone inválido"));
                listaTelefones.get(x).getCampoTexto().requestFocus();
                return valid;
            } else if (listaTelefones.get(x).getQuantity() == 0 || listaTelefones.get(x).getCampoTexto().getText().toString().trim().length() < min) {
                TextView errorText = (TextView) listaTelefones.get(x).getSpinnerTipo().getSelectedView();
                errorText.setError(new ErrorMessage().errorText("Selecione um tipo"));
                errorText.requestFocus();
                TextView textFake = listaTelefones.get(x).getTextoPrincipal();
                textFake.setError(new ErrorMessage().errorText("Selecione um tipo"));
                textFake.requestFocus();
                return valid;
            } else if (listaTelefones.get(x).getCampoTexto().getTag().equals("Brasil")) {
                // Only Brazilian rows reach this check; a quantity of 2 at position 1 flags the
                // operator spinner.
                if ((listaTelefones.get(x).getQuantity() == 2 || listaTelefones.get(x).getCampoTexto().getText().toString().trim().length() < min) && listaTelefones.get(x).getPosition() == 1) {
                    TextView errorText = (TextView) listaTelefones.get(x).getSpinnerOperadora().getSelectedView();
                    errorText.setError(new ErrorMessage().errorText("Selecione uma operadora"));
                    errorText.requestFocus();
                    TextView textFake = listaTelefones.get(x).getTextoSecundario();
                    textFake.setError(new ErrorMessage().errorText("Selecione uma operadora"));
                    textFake.requestFocus();
                    return valid;
                }
            }
        }

        valid = true;
        return valid;
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe. The time
     * uses the device's default zone and the 24-hour HH field.
     */
    public static String getCurrentTimestamp() {
        Date currentTime = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(currentTime);
    }
}
