/*
 * Shows a list dialog of contact options and acts on the one picked. The options depend on the
 * activity that hosts the dialog, and each pick either starts the dialer, opens the chat screen,
 * or asks for the contacts permission.
 */
package br.garverix.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import br.garverix.R;
import br.garverix.atividades.Configuracoes;
import br.garverix.atividades.zopim.ActivityZopim;
import br.garverix.configuracoes.PermissionHelper;
import br.garverix.preferences.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * "Fale conosco": the ways to reach the support team. The WhatsApp entry adds the contact through
 * Configuracoes' permission path, so it is offered only there; the call and the chat are offered
 * everywhere.
 */
public class ContactDialog {

    private Activity activity;

    public ContactDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // The click handler maps the tapped index back to a label through this same list, so its
        // order must match the array given to setItems.
        final List<String> opcoes = new ArrayList<>();
        if (activity instanceof Configuracoes) {
            opcoes.add("WhatsApp");
        }
        opcoes.add("Ligar");
        opcoes.add("Chat");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Fale conosco");
        builder.setItems(opcoes.toArray(new String[opcoes.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String opcao = opcoes.get(which);
                if (opcao.equals("WhatsApp")) {
                    adicionarWhatsapp();
                } else if (opcao.equals("Ligar")) {
                    // Removes everything except digits and "+": "+55 (11) 1234-5678" becomes
                    // "+551112345678". ACTION_DIAL only fills in the dialer and needs no call
                    // permission.
                    String numero = activity.getResources().getString(R.string.telefone_whatsapp).replaceAll("[^0-9+]", "");
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numero)));
                } else {
                    // Opens the chat screen, which reuses an open session or starts a new one.
                    activity.startActivity(new Intent(activity, ActivityZopim.class));
                }
            }
        });
        builder.setNegativeButton("Cancelar", null);
        builder.create().show();
    }

    private void adicionarWhatsapp() {
        List<Integer> mensagens = new ArrayList<>();
        // An empty value stored under this activity's local class name selects the first-time
        // explanation; any stored value selects the message that points to the system settings.
        if (new PreferenceStore(activity).getValue(activity.getLocalClassName()).equals("")) {
            mensagens.add(R.string.permissao_contatos);
        } else {
            mensagens.add(R.string.permissao_contatos_settings);
        }
        // Only requests WRITE_CONTACTS; the outcome arrives in the host activity's permission
        // callback.
        PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CONTACTS}, mensagens);
    }
}
