/*
 * Fetches in the background the CPF tied to a session token, for AddCartaoRepom. onPreExecute
 * shows the dialog, doInBackground reads the cpf element of an XML reply from the server, and
 * onPostExecute hands the outcome back on the UI thread. The status is 0 on success, 408 when
 * offline and 404 on any exception.
 */
package br.garverix.repom;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.garverix.configuracoes.ConnectionChecker;
import br.garverix.configuracoes.ServerConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class BuscarCpfTask extends AsyncTask<String,Object,Integer> {

    private WeakReference<AddCartaoRepom> activityRef;
    private ProgressDialog dialog;
    /**
     * Strong reference through which all callbacks and the connectivity and server-config lookups
     * go.
     */
    private AddCartaoRepom addCartaoActivity;
    private String cpf;
    private String mensagemErro;

    public BuscarCpfTask(AddCartaoRepom activity, ProgressDialog dialog){
        this.addCartaoActivity = activity;
        this.dialog = dialog;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected Integer doInBackground(String... strings) {
        return buscarCpf(strings);
    }

    /**
     * Expects the token as the first argument; it is URL-encoded, so a null or missing token
     * throws and is mapped to 404.
     */
    protected Integer buscarCpf(String... strings){

        String strToken = "";
        int statusCode;
        statusCode = 0;

        try{
            boolean conectado = new ConnectionChecker().isConnected(addCartaoActivity);
            if(!conectado){
                mensagemErro = "Erro de conexão, tente novamente.";
                return 408;
            }
            strToken = URLEncoder.encode(strings[0], "utf-8");
            String baseUrl = new ServerConfig(addCartaoActivity).getBaseUrl();

            int versao = 33;
            String apiKeyVersion = "&versao="+versao;
            // With a token "abc" the request ends in
            // "webservice/android/android.php?action=getcpf&token=abc&versao=33".
            String urlStr = baseUrl+"webservice/android/android.php?action=getcpf"+"&token="+strToken+apiKeyVersion;

            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(urlStr);
            // item(0) is null when the reply has no cpf element, so the call throws and the status
            // becomes 404.
            cpf = doc.getElementsByTagName("cpf").item(0).getTextContent();
        }catch(final IOException ex){
            statusCode = 404;
        }catch(SAXException ex){
            statusCode = 404;
        }catch(Exception ex){
            statusCode = 404;
        }

        return statusCode;

    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        tratarResultado(statusCode);
    }

    protected void tratarResultado(Integer statusCode){

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if(statusCode==404){
            mensagemErro = "Erro de conexão, tente novamente.";
            addCartaoActivity.mostrarErro(mensagemErro);
        }else{
            // A 408 status also lands here with cpf still null, so going offline shows the same
            // connection error.
            if(this.cpf!=null) {
                addCartaoActivity.preencherCpf(cpf);
            }else{
                mensagemErro = "Erro de conexão, tente novamente.";
                addCartaoActivity.mostrarErro(mensagemErro);
            }
        }

    }

}
