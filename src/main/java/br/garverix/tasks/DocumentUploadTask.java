/*
 * Uploads one bitmap to the web service as a JPEG inside a multipart POST and reports the outcome
 * to a documents fragment. The constructor captures the fragment, its activity, the file name and
 * a dialog. onPreExecute shows the dialog. doInBackground reads the stored token, builds the
 * address, compresses and posts the image, and keeps the raw reply text in a field. onPostExecute
 * runs on the UI thread and either hands the file name, reply, dialog and bitmap to the fragment,
 * or dismisses the dialog and asks the fragment to show an error.
 */
package br.garverix.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import br.garverix.configuracoes.ServerConfig;
import br.garverix.curriculo.CadastroDocumentosFragment;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DocumentUploadTask extends AsyncTask<Bitmap, Integer, Integer> {

    private final String actionName = "docupload";
    private final String version = "35";

    private Activity activity;
    private Dialog dialog;
    private String fileName;

    private String response;
    private CadastroDocumentosFragment listener;

    /**
     * Weak reference to the same fragment. onPostExecute checks it before the success callback, so
     * that callback is skipped once the reference has been cleared.
     */
    private final WeakReference<CadastroDocumentosFragment> screenRef;

    public DocumentUploadTask(CadastroDocumentosFragment listener, String fileName, Dialog dialog) {
        this.screenRef = new WeakReference<>(listener);
        this.listener = listener;
        // The activity is read here, on the thread that creates the task. doInBackground later
        // uses it as the Context for the preference store, the server config and the request
        // factory.
        this.activity = listener.getActivity();
        this.fileName = fileName;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

    /**
     * Set in doInBackground and passed back to the fragment on success, so the caller gets back
     * the same bitmap it submitted.
     */
    Bitmap photo;

    @Override
    protected Integer doInBackground(Bitmap... params) {

        // 0 means success. Any exception during the token lookup, compression, the call or the
        // body read turns it into 404. A reply with an HTTP error status that still has a readable
        // body stays 0.
        int result = 0;

        try {

            photo = params[0];

            String tokenId = new PreferenceStore(this.activity).getValue("token");

            String serverAddress = new ServerConfig(activity).getBaseUrl();
            String requestAddress =
                    serverAddress + "webservice/android/android.php?action=" + actionName +
                            "&versao=" + this.version +
                            "&token=" + tokenId;

            // Explicit 30 second connect, write and read timeouts. A slower upload ends in an
            // exception, and so in 404.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Quality 70 on the 0 to 100 JPEG scale. params[0] is the same bitmap already stored
            // in photo.
            params[0].compress(Bitmap.CompressFormat.JPEG, 70, stream);

            byte[] byteArray = stream.toByteArray();

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", fileName + ".jpg",
                            RequestBody.create(MediaType.parse("image/jpeg"), byteArray))
                    .build();


            Request request = new RequestFactory(this.activity, actionName, version).buildRequest()
                    .url(requestAddress)
                    .post(requestBody)
                    .build();

            Response resposta = client.newCall(request).execute();

            response = resposta.body().string();

        } catch (Exception e) {
            result = 404;
        }

        return result;

    }

    @Override
    protected void onPostExecute(Integer result) {

        super.onPostExecute(result);

        if (result == 0) {
            if (screenRef.get() != null) {
                listener.finalizarUpload(fileName, response, dialog, photo);
            }
        } else {
            dialog.dismiss();
            listener.mostrarErro("N\u00e3o conseguimos enviar sua foto." +
                    " Tente novamante mais tarde ou tente agora mesmo.", "upload");
        }
    }

}
