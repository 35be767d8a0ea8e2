/*
 * Registers a vehicle and its owner. The background step URL-encodes the form values, sends a
 * "cadastra_veiculo" request and parses the XML reply. It maps the reply's status to a code and
 * keeps the server's token, plate and message in fields. mostrarResultado closes the progress
 * dialog and drops the result if Cadastro is gone. On success it saves the token and plate to
 * preferences and completes registration; otherwise it shows one of three warnings. status, token,
 * placa and mensagem are written on the background thread and read on the UI thread afterwards.
 */
package br.garverix.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import br.garverix.atividades.Cadastro;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.network.RequestFactory;
import br.garverix.preferences.PreferenceStore;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xml.sax.SAXException;

public class RegisterVehicleTask extends AsyncTask <String, String, Integer>{

    private final WeakReference<Cadastro> activityRef;
    private final String acao = "cadastra_veiculo";
    private final String versao = "33";

    private PreferenceStore prefs;
    private Cadastro cadastro;
    private ProgressDialog progressDialog;
    /**
     * This placa holds the plate from the server reply; cadastrarVeiculo also has a local placa
     * with the encoded input, which shadows this field inside that method.
     */
    private String token, status, placa, mensagem;

    public RegisterVehicleTask(Cadastro cadastro, ProgressDialog progressDialog) {

        this.cadastro = cadastro;
        this.progressDialog = progressDialog;
        activityRef = new WeakReference<>(cadastro);
        prefs = new PreferenceStore(cadastro);
    }

    @Override
    protected Integer doInBackground(String... params) {


        return cadastrarVeiculo(params);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Integer result) {

        mostrarResultado(result);
    }


    protected Integer cadastrarVeiculo (String... params) {

        int resultado = 0;
        Response response;

        try {

            String placa = URLEncoder.encode(params[0], "utf-8");
            // params[1] is appended without encoding, directly after senha1, so it must already be
            // a query fragment made of its own "&name=value" pairs.
            String telefones = params[1];
            String nome = URLEncoder.encode(params[2], "utf-8");
            String idEstado = URLEncoder.encode(params[3], "utf-8");
            String idCidade = URLEncoder.encode(params[4], "utf-8");
            String tipoVeiculo = URLEncoder.encode(params[5], "utf-8");
            String carroceria = URLEncoder.encode(params[6], "utf-8");
            String rastreador = URLEncoder.encode(params[7], "utf-8");
            String ano = URLEncoder.encode(params[8], "utf-8");
            String senha1 = URLEncoder.encode(params[9], "utf-8");
            URLEncoder.encode(params[10], "utf-8");
            String pais = URLEncoder.encode(params[11], "utf-8");


            ServerConfig servidor = new ServerConfig(cadastro);

            String url =
                    servidor.getBaseUrl() + "webservice/android/android.php?action=" + acao
                            + "&versao=" + versao
                            + "&placa=" + placa
                            + "&nome=" + nome
                            + "&idEstado=" + idEstado
                            + "&idCidade=" + idCidade
                            + "&tipoveiculo=" + tipoVeiculo
                            + "&carroceria=" + carroceria
                            + "&rastreador=" + rastreador
                            + "&ano=" + ano
                            + "&senha1=" + senha1
                            + telefones
                            + "&pais=" + pais
                            + "&versaoapp=120";

            OkHttpClient client = new OkHttpClient();

            Request request = new RequestFactory(cadastro, acao, versao).buildRequest()
                    .url(url)
                    .build();
            response = client.newCall(request).execute(); //A resposta vai estar no formato de XML na string body

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder;
            dBuilder = dbFactory.newDocumentBuilder();
            org.xml.sax.InputSource is = new org.xml.sax.InputSource();
            is.setCharacterStream(new StringReader(response.body().string()));

            org.w3c.dom.Document doc = dBuilder.parse(is);

            this.status = doc.getElementsByTagName("status").item(0).getTextContent();
            // mensagem is read before the status is judged, so every outcome without an exception,
            // an unknown status included, has the server's text to show.
            this.mensagem = doc.getElementsByTagName("mensagem").item(0).getTextContent();

            // Any status other than the three handled here leaves resultado at 0, which
            // mostrarResultado sends to the generic retry warning.
            if (this.status.trim().equals("1")) { //Se retornou status "1" da API

                // token and placa are read only on success; a missing tag here throws
                // NullPointerException and turns the success into 404.
                this.token = doc.getElementsByTagName("token").item(0).getTextContent();
                this.placa = doc.getElementsByTagName("placa").item(0).getTextContent();

                resultado = 202;
            } else if (status.trim().equals("telefone_invalido")) {
                resultado = 204;
            } else if (status.trim().equals("localizacao_invalida")) {
                resultado = 206;
            }

        } catch (IOException e) {
            // Only the I/O failure sets a message for the user; for 402, 403 and 404, mensagem
            // keeps whatever was read, or stays null if the failure came before the message tag.
            mensagem = "Não conseguimos cadastrar seu veículo. Verifique sua conexão com a internet.";
            resultado = 401;
        } catch (ParserConfigurationException e) {
            resultado = 403;
        } catch (SAXException e) {
            resultado = 402;
        } catch (RuntimeException e) {
            // Catches NullPointerException from missing tags or from a null parameter given to
            // URLEncoder.encode, and ArrayIndexOutOfBoundsException when fewer than twelve
            // parameters are passed.
            resultado = 404;
        }

        return resultado;
    }


    protected void mostrarResultado(Integer resultado) {


        // Dismissed before the liveness check so the dialog is always closed, even when the screen
        // is already finishing; a window already gone with the screen throws, which is ignored.
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
        }

        // A rotation destroys the screen without finishing it; its result is dropped the same way.
        if (activityRef.get() == null || activityRef.get().isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activityRef.get().isDestroyed())) {

            return;
        }
        if (resultado == 202) { //veiculo cadastrado
            // The token and plate are saved before Cadastro is notified, so they are stored
            // whatever cadastroConcluido does next.
            prefs.putValue("token", this.token);
            prefs.putValue("placa", this.placa);

            cadastro.cadastroConcluido(this.token, this.placa);
        } else if (resultado == 204) {

            // 204 (status telefone_invalido) and 206 (status localizacao_invalida) show the
            // server's message with different prompts; every other code, errors included, falls
            // through to the retry warning.
            cadastro.mostrarAvisoCorrigirEtapa(mensagem);
        } else if (resultado == 206) {

            cadastro.mostrarAvisoVoltar(mensagem);
        } else {
            cadastro.mostrarAvisoTentarCadastro(mensagem);
        }

    }


}
