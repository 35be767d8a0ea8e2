/*
 * Keeps the device's accounts of the app's account type in step with the vehicle plate, and stores
 * renewed credentials. Each constructor does its work at once. The first, given only a context and
 * a plate, removes every such account when the plate is malformed. The second, given a Checkin
 * screen, starts a token renewal when the stored and current plates differ and the plate is
 * malformed, then keeps only the account named by the plate and registers it for sync.
 * updateCredentials writes a new token and plate to preferences and, when a Checkin is attached,
 * passes it the token.
 */
package br.garverix.configuracoes;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import br.garverix.atividades.Checkin;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.TokenRenewTask;

public class AccountSync {

    /**
     * Used for the account, permission and preference calls; in the second constructor it is the
     * Checkin itself.
     */
    private Context context;
    private Checkin checkin;
    private String plate;
    private String token;
    private String initialPlate;
    private String currentPlate;

    /**
     * The plate must be non-null, since isValidPlate splits it without a check.
     */
    public AccountSync(Context _context, String _plate){

        this.context = _context;
        this.plate = _plate;

        if (!isValidPlate())
            removeAllAccounts();
    }

    public AccountSync(Checkin checkin, String plate, String currentPlate) {
        this.context = checkin;
        this.checkin = checkin;
        this.initialPlate = plate;
        this.plate = plate;
        this.currentPlate = currentPlate;

        // registerPlate only acts when the plate is malformed, and its result is ignored here.
        if (!initialPlate.equals(currentPlate))
            registerPlate();
        else {
            removeOtherAccounts();
            syncAccount();
        }
        // Runs after either branch, so the account named by plate is kept and any other account of
        // the type is removed, provided GET_ACCOUNTS is granted.
        removeOtherAccounts();
        syncAccount();
    }

    /**
     * Does nothing for a null, empty or malformed plate. addAccountExplicitly returns true only
     * when the account is newly added, so sync settings are set once per account. The periodic
     * interval of 43200 seconds is 12 hours. A SecurityException is swallowed and leaves no
     * account.
     */
    public void syncAccount(){
        if (plate != null && !plate.equals("") && isValidPlate()) {
            try{
                Account account = new Account(plate, "cargoline.example");
                AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
                if(accountManager.addAccountExplicitly(account, null, null)) {
                    Bundle extras = new Bundle();
                    ContentResolver.setIsSyncable(account, "cargoline.example", 1);
                    ContentResolver.setSyncAutomatically(account, "cargoline.example", true);
                    ContentResolver.addPeriodicSync(account, "cargoline.example", extras, 43200);
                    ContentResolver.requestSync(account, "cargoline.example", extras);
                }
            } catch (SecurityException e){ }
        }
    }

    /**
     * Starts TokenRenewTask with this instance and the stored token only when plate is malformed,
     * and returns true in that case and false otherwise.
     */
    private boolean registerPlate() {
        boolean changePlate = false;
        if (!isValidPlate()) {
            new TokenRenewTask(this, context).execute(AppUtils.getToken(context));
            changePlate = true;
        }
        return changePlate;
    }

    /**
     * Both arguments must be non-null; if either is empty, nothing changes. The plate is saved
     * under "placa", the key AppUtils.getPlate reads.
     */
    public void updateCredentials(String token, String plate){
        if (!token.equals("") && !plate.equals("")) {
            this.plate = plate;
            this.token = token;
            
            PreferenceStore preferenceStore = new PreferenceStore(context);
            preferenceStore.putValue("token", token);
            preferenceStore.putValue("placa", plate);
            // currentPlate is non-null only after the Checkin constructor ran, so this guard keeps
            // the null checkin of the first constructor from being used.
            if (currentPlate != null) {
                checkin.setToken(token);
            }
        }
    }

    /**
     * Without the GET_ACCOUNTS permission this does nothing. Below API 22 only the three-argument
     * removeAccount exists; from API 22 the four-argument form is used with no activity.
     */
    public void removeOtherAccounts(){
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED){
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            for(Account account: accountManager.getAccounts()){
                if(account.type.equals("cargoline.example")) {
                    if(!account.name.equals(plate)) {
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
                            accountManager.removeAccount(account, null, null);
                        else
                            accountManager.removeAccount(account, null, null, null);
                    }
                }
            }
        }
    }

    /**
     * Works like removeOtherAccounts but without the name filter, so every account of the type is
     * removed.
     */
    public void removeAllAccounts(){
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED){
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            for(Account account: accountManager.getAccounts()){
                if(account.type.equals("cargoline.example")) {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
                        accountManager.removeAccount(account, null, null);
                    else
                        accountManager.removeAccount(account, null, null, null);
                }
            }
        }
    }

    // Expects the format AAA-9999
    public boolean isValidPlate() {
        // Only lengths are checked, not letters or digits. "ABC-1234" has length 8 and parts of 3
        // and 4, so it passes. "ABCD-123" also has length 8, but its first part has 4 characters,
        // so it fails.
        boolean valid = true;
        String[] placaArray = plate.split("-");
        int lengthPlate = plate.length();
        if (lengthPlate != 8)
            valid = false;
        else if (placaArray.length < 2 || placaArray[0].length() != 3 || placaArray[1].length() != 4)
            valid = false;
        return valid;
    }
}
