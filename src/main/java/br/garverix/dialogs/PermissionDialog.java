/*
 * Shows a dialog that explains why permissions are needed and cannot be cancelled by Back or
 * outside taps, then hands the request to the calling screen. It is built for an Activity or for a
 * CadastroDocumentosFragment. After construction, createBuilder() must run, then addMessages() and
 * either addContinueButton() or addSettingsButton(), then show(). The continue button chooses its
 * action from the caller's runtime class, and the settings button opens the app's system settings
 * page. The shared "agora não" button only closes the dialog, except for one caller.
 */
package br.garverix.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.atividades.Cargas;
import br.garverix.atividades.Checkin;
import br.garverix.atividades.Configuracoes;
import br.garverix.atividades.RecuperarSenha;
import br.garverix.atividades.fretedetalhes.ActivityFreteDetalhes;
import br.garverix.configuracoes.PermissionHelper;
import br.garverix.curriculo.CadastroDocumentosFragment;

import java.util.List;

public class PermissionDialog {
    private AlertDialog dialog;
    private LinearLayout contentLayout;
    private AlertDialog.Builder dialogBuilder;
    private Activity activity;
    private CadastroDocumentosFragment fragment;
    private String[] permissions;
    private View view;

    /**
     * Inflates the layout with the activity and binds the message container at once, so
     * addMessages() can fill it.
     */
    public PermissionDialog(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;

        view = LayoutInflater.from(activity).inflate(R.layout.dialog_permissions, null);

        bindViews();
    }

    /**
     * This form leaves activity null; createBuilder() and the buttons then use
     * fragment.getActivity().
     */
    public PermissionDialog(CadastroDocumentosFragment fragment, String[] permissions) {
        this.fragment = fragment;
        this.permissions = permissions;

        view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.dialog_permissions, null);

        bindViews();
    }

    private void bindViews() {
        contentLayout = (LinearLayout) view.findViewById(R.id.llContent);
    }

    /**
     * Only RecuperarSenha is told about the refusal; for other callers the dialog just closes.
     */
    private void addNotNowButton() {
        dialogBuilder.setNegativeButton("agora não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activity instanceof RecuperarSenha) {
                    ((RecuperarSenha) activity).onPermissionsDenied();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * createBuilder() must have run first; without a builder no positive button is added.
     */
    public void addContinueButton() {
        if (dialogBuilder != null) {
            dialogBuilder.setPositiveButton("continuar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // The action depends on the caller's class, and a caller not listed only sees
                    // the dialog close. RecuperarSenha and Checkin just request the permissions.
                    if (activity != null) {
                        if (activity instanceof RecuperarSenha) {
                            PermissionHelper.checkPermissions(activity, permissions);
                        }
                        else if (activity instanceof Configuracoes) {
                            // Configuracoes checks WRITE_CONTACTS regardless of the permissions
                            // passed in, and sends the contact only when checkPermissions returns
                            // true.
                            if (PermissionHelper.checkPermissions(activity, new String[]{Manifest.permission.WRITE_CONTACTS})) {
                                ((Configuracoes) activity).sendWhatsappContact();
                            }
                        }
                        else if (activity instanceof Checkin) {
                            PermissionHelper.checkPermissions(activity, permissions);
                        }
                        else if (activity instanceof ActivityFreteDetalhes) {
                            // For ActivityFreteDetalhes and Cargas, the follow-up runs at once
                            // only when checkPermissions returns true.
                            if (PermissionHelper.checkPermissions(activity, permissions)) {
                                ((ActivityFreteDetalhes) activity).onPermissionsGranted();
                            }
                        }
                        else if (activity instanceof Cargas) {
                            if (PermissionHelper.checkPermissions(activity, permissions)) {
                                ((Cargas) activity).openMapa();
                            }
                        }
                    }
                    else if (fragment != null) {
                        // A fragment caller does its own check through verificarPermissoes with
                        // its host activity.
                        fragment.verificarPermissoes(fragment.getActivity(), permissions);
                    }
                }
            });
        }
        addNotNowButton();
    }

    public void addSettingsButton() {
        // A fragment caller's host activity is copied into activity, so the settings intent has a
        // package name and a context to start from.
        if (activity == null && fragment != null) {
            activity = fragment.getActivity();
        }
        dialogBuilder.setPositiveButton("configurações", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the app's system settings page
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI names this app, so the system opens its details page.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        addNotNowButton();
    }

    /**
     * Each entry is a string resource id; one text row is inflated per id and added in list order,
     * so an empty list adds nothing.
     */
    public void addMessages(List<Integer> messages, Activity activity) {
        for (int message : messages) {
            View v = LayoutInflater.from(activity).inflate(R.layout.textview_alerta, null);
            TextView textView = (TextView) v.findViewById(R.id.tv);
            textView.setText(activity.getResources().getString(message));
            this.contentLayout.addView(v);
        }
    }

    /**
     * Does nothing when neither an activity nor a fragment is set, leaving the builder null.
     */
    public void createBuilder() {
        if (activity != null) {
            dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle("Permissões necessárias");
            dialogBuilder.setView(view);
        }
        else if (fragment != null) {
            dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
            dialogBuilder.setTitle("Permissões necessárias");
            dialogBuilder.setView(view);
        }
    }

    public void show() {
        dialog = dialogBuilder.create();
        // Not cancelable, so Back and outside taps are ignored and the dialog ends only through
        // its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
