package br.garverix.atividades;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.garverix.atividades.abertura.ActivityAbertura;
import br.garverix.construtores.SessionUser;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.MainDataTask;

/**
 * Target of a tapped notification. The intent's action is "<id>;<target>;<idLastNotification>"
 * (NotificationBuilder.createPendingIntent). The session is loaded with MainDataTask, then the
 * target is opened: a "class://<class>" link with the session's extras, or a web/market link;
 * anything else, or a failed load, goes to the opening screen.
 */
public class NotificationRedirect extends AppCompatActivity {

    private String notificationId = "";
    private String target = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getAction();
        if (action != null) {
            String[] parts = action.split(";");
            notificationId = parts[0];
            if (parts.length > 1) {
                target = parts[1];
            }
        }

        // Notice 24 is shown only while this preference is not "true" (NotificationBuilder);
        // tapping it means it is no longer showing.
        if (notificationId.equals("24")) {
            new PreferenceStore(this).putValue("showingNotification", "");
        }

        // The task answers with openTarget on success or goToOpening on failure.
        new MainDataTask(this).execute();
    }

    public void openTarget(SessionUser user) {

        Intent intent = null;

        if (target.startsWith("class://")) {
            try {
                // Everything after the prefix must be a fully qualified class name; an unknown one
                // ends at the opening screen.
                intent = new Intent(this, Class.forName(target.replace("class://", "")));
                // Token and plate come from preferences, the rest from the loaded session.
                intent.putExtra("token", new PreferenceStore(this).getValue("token"));
                intent.putExtra("placa", new PreferenceStore(this).getValue("placa"));
                intent.putExtra("localizacao", user.getLocationCheckin());
                intent.putExtra("keyListagem", user.getKeyListagem());
                intent.putExtra("keyDestalhes", user.getKeyDetalhes());
                intent.putExtra("keyMapaFrete", user.getKeyMapaFrete());
                intent.putExtra("codcidade", user.getCodCidade());
                intent.putExtra("pais", user.getPais());
                intent.putExtra("checkinOrigem", user.getCheckinOrigem());
            } catch (ClassNotFoundException e) {
                intent = null;
            }
        } else if (target.startsWith("http://") || target.startsWith("https://") || target.startsWith("market://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        }

        if (intent == null) {
            goToOpening();
            return;
        }

        // A link no installed app can open also falls back to the opening screen.
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            goToOpening();
        }
    }

    public void goToOpening() {
        startActivity(new Intent(this, ActivityAbertura.class));
        finish();
    }
}
