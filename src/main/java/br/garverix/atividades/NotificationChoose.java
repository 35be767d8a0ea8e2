/*
 * Lists notification types with one switch each and saves each change. onCreate calls loadList,
 * which runs NotificationChooseTask with "listar" and no switch, and populateList rebuilds the
 * rows from the result. A change made by the user sends the row's codtype with "ativar" or
 * "desativar" and hands that row's switch to the task. revertSwitchWithMessage tells the two cases
 * apart by that switch: null means the list load failed and a retry is offered. Otherwise only
 * that row flips back, under the ignorarSwitch flag.
 */
package br.garverix.atividades;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.garverix.R;
import br.garverix.construtores.NotificationList;
import br.garverix.construtores.NotificationTypes;
import br.garverix.dialogs.MessageDialog;
import br.garverix.tasks.NotificationChooseTask;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * The notification types, each with a switch. The list comes from NotificationChooseTask with
 * actionCompat "listar"; a switch sends "ativar" or "desativar" with the type's codtype, to which
 * the server answers "ativado" or "desativado".
 */
public class NotificationChoose extends AppCompatActivity {

    private ProgressDialog progressDialog;
    /**
     * Holds one inflated row per type; it is emptied at the start of every populateList.
     */
    private LinearLayout typesLayout;
    /**
     * Set while a switch is changed by code, so its listener sends nothing.
     */
    private boolean ignorarSwitch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notification_choose);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        typesLayout = (LinearLayout) findViewById(R.id.llNotificationTypes);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Carregando...");
        // Not cancelable, so a running load or save cannot be dismissed by the user.
        progressDialog.setCancelable(false);

        loadList();
    }

    private void loadList() {
        // The empty codtype and null switch mark a list load, which revertSwitchWithMessage relies
        // on.
        new NotificationChooseTask(this, progressDialog, null).execute("listar", "");
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void populateList(NotificationList list) {
        // Cleared before the null check, so a result with no data leaves an empty list rather than
        // the old rows.
        typesLayout.removeAllViews();

        if (list.getDados() == null) {
            return;
        }

        for (final NotificationTypes type : list.getDados()) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_notification_choose, typesLayout, false);
            ((TextView) row.findViewById(R.id.tvNotificationNome)).setText(type.getNome());

            final SwitchCompat toggle = (SwitchCompat) row.findViewById(R.id.swNotification);
            // Set before the listener is attached, so filling the list sends nothing; only "1"
            // counts as on.
            toggle.setChecked("1".equals(type.getStatus()));
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!ignorarSwitch) {
                        // The shared dialog's text switches to saving here; the retry below sets
                        // it back before loading.
                        progressDialog.setMessage("Salvando...");
                        // Each request carries its own row's switch, so a failure reverts only
                        // that row.
                        new NotificationChooseTask(NotificationChoose.this, progressDialog, toggle)
                                .execute(isChecked ? "ativar" : "desativar", type.getCodtype());
                    }
                }
            });

            typesLayout.addView(row);
        }
    }

    public void showRetryError(String message) {
        MessageDialog messageDialog = new MessageDialog(this, "Aviso", message);
        messageDialog.createBuilder();
        messageDialog.getBuilder().setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.setMessage("Carregando...");
                loadList();
            }
        });
        messageDialog.show();
    }

    /**
     * A switch whose change could not be sent goes back; without a switch the list itself failed
     * to load, so the retry is offered.
     */
    public void revertSwitchWithMessage(String message, SwitchCompat toggle) {
        if (toggle == null) {
            showRetryError(message);
            return;
        }
        // The flag keeps this flip made by code from sending the opposite change to the server.
        ignorarSwitch = true;
        toggle.setChecked(!toggle.isChecked());
        ignorarSwitch = false;
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if a request is still running when the screen goes.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
