/*
 * Launches the system camera so the photo is written into a new MediaStore image entry, but only
 * once camera and storage permissions are all granted. takePhoto asks the host fragment to check
 * permissions, creates the entry and starts the camera for a result with code 8899. The host then
 * reads getPhotoUri to find the saved picture.
 */
package br.garverix.configuracoes;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import br.garverix.curriculo.CadastroDocumentosFragment;

public class CameraHelper {

    private CadastroDocumentosFragment host;
    /**
     * The camera result comes back to the host fragment with this code.
     */
    private final int requestCode = 8899;
    private Uri photoUri;

    public CameraHelper(CadastroDocumentosFragment fragment) {
        host = fragment;
    }

    public void takePhoto() {

        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        host.verificarPermissoes(host.getActivity(), permissions);
        int statusCamera = ContextCompat.checkSelfPermission(host.getActivity(), Manifest
                .permission.CAMERA);
        int statusRead = ContextCompat.checkSelfPermission(host.getActivity(), Manifest
                .permission.READ_EXTERNAL_STORAGE);
        int statusWrite = ContextCompat.checkSelfPermission(host.getActivity(), Manifest
                .permission.WRITE_EXTERNAL_STORAGE);

        // All three must be granted; if any is missing the method returns without launching
        // anything, and photoUri keeps its previous value.
        boolean permitido = statusCamera == PackageManager.PERMISSION_GRANTED &&
                (statusRead == PackageManager.PERMISSION_GRANTED &&
                        statusWrite == PackageManager.PERMISSION_GRANTED);

        if (permitido) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "Foto");
            values.put(MediaStore.Images.Media.DESCRIPTION, "Foto da sua cam\u00eara");

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The entry is created before the camera starts so its Uri can be passed as
            // EXTRA_OUTPUT, and the camera writes the full image there.
            photoUri = host.getActivity().getContentResolver().insert(MediaStore.Images.Media
                    .EXTERNAL_CONTENT_URI, values);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            host.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Null until the first takePhoto call that has all permissions.
     */
    public Uri getPhotoUri() {
        return photoUri;
    }
}
