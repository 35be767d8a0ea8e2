/*
 * Checks a Repom card's balance in the background for either MeusCartoes or AddCartaoRepom, chosen
 * by which constructor ran. It parses the server's XML reply into a RepomSaldo, replacing empty
 * balances with "0" and formatting them as currency. The status is 0 on success, 408 when offline
 * and 404 on any exception. onPostExecute passes the outcome to the screen that started the task,
 * unless that screen is gone or finishing.
 */
package br.garverix.repom;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import br.garverix.atividades.MeusCartoes;
import br.garverix.configuracoes.ConnectionChecker;
import br.garverix.configuracoes.CurrencyFormatter;
import br.garverix.configuracoes.ServerConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class BuscarSaldoTask extends AsyncTask<String,Object,Integer> {

    private WeakReference<MeusCartoes> meusCartoesRef;
    private WeakReference<AddCartaoRepom> addCartaoRef;
    private ProgressDialog dialog;
    private MeusCartoes meusCartoesActivity;
    private AddCartaoRepom addCartaoActivity;
    private RepomSaldo resultado;
    private String sucesso;
    private String mensagem;
    private String cartao;
    private String saldoTotal;
    private String saldoTransferencia;
    private String saldoSaque;
    private String tipo;
    private String idConta;
    private String cpf;
    private String cartaoBandeira;
    /**
     * Exactly one of these two flags is set, by the constructor used, and they pick the activity
     * in every later step.
     */
    private boolean fromAddCartao = false;
    private boolean fromMeusCartoes = false;

    public BuscarSaldoTask(MeusCartoes activity, ProgressDialog dialog){
        this.meusCartoesActivity = activity;
        this.dialog = dialog;
        this.meusCartoesRef = new WeakReference<>(activity);
        this.fromMeusCartoes = true;
    }

    public BuscarSaldoTask(AddCartaoRepom activity, ProgressDialog dialog){
        this.addCartaoActivity = activity;
        this.dialog = dialog;
        this.addCartaoRef = new WeakReference<>(activity);
        this.fromAddCartao = true;
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected Integer doInBackground(String... strings) {
        return consultarSaldo(strings);
    }

    /**
     * Arguments are, in order, the token, the CPF and the card number, as
     * AddCartaoRepom.consultarCpf passes them. Each is URL-encoded, so a missing or null one
     * throws and yields 404.
     */
    protected Integer consultarSaldo(String... strings){

        String strToken = "";
        String strCpf = "";
        String strNumCartao = "";
        int statusCode;
        statusCode = 0;

        try{

            AppCompatActivity activity = null;
            if(fromAddCartao){
                activity = addCartaoActivity;
            }else if(fromMeusCartoes){
                activity = meusCartoesActivity;
            }

            boolean conectado = new ConnectionChecker().isConnected(activity);
            if(!conectado){
                mensagem = "Erro de conexão, tente novamente.";
                // Returning here skips the 404 message below, so mensagem keeps the connection
                // text.
                return 408;
            }
            strToken = URLEncoder.encode(strings[0], "utf-8");
            strCpf = URLEncoder.encode(strings[1], "utf-8");
            strNumCartao = URLEncoder.encode(strings[2], "utf-8");
            String baseUrl = new ServerConfig(activity).getBaseUrl();

            int versao = 33;
            String apiKeyVersion = "&versao="+versao;
            // For token "t", CPF "c" and number "n" the query is
            // "action=repom&token=t&cpf=c&num=n&versao=33".
            String urlStr = baseUrl+"webservice/android/android.php?action=repom"+"&token="+strToken+"&cpf="+strCpf+"&num="+
                    strNumCartao+apiKeyVersion;

            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(urlStr);
            saldoSaque = doc.getElementsByTagName("saldosaque").item(0).getTextContent();
            // Empty balances become "0" so formatCurrency below receives "0" rather than an empty
            // string.
            if(saldoSaque.equals("")){
                saldoSaque = "0";
            }
            saldoTotal = doc.getElementsByTagName("saldototal").item(0).getTextContent();
            if(saldoTotal.equals("")){
                saldoTotal = "0";
            }
            saldoTransferencia = doc.getElementsByTagName("saldotransferencia").item(0).getTextContent();
            if(saldoTransferencia.equals("")){
                saldoTransferencia = "0";
            }
            // sucesso is read raw; AddCartaoRepom.processarResultado treats an empty value as a
            // rejection and shows mensagem.
            sucesso = doc.getElementsByTagName("sucesso").item(0).getTextContent();
            mensagem = doc.getElementsByTagName("mensagem").item(0).getTextContent();
            cartao = doc.getElementsByTagName("cartao").item(0).getTextContent();
            saldoSaque = CurrencyFormatter.formatCurrency(saldoSaque);
            saldoTotal = CurrencyFormatter.formatCurrency(saldoTotal);
            saldoTransferencia = CurrencyFormatter.formatCurrency(saldoTransferencia);
            tipo = doc.getElementsByTagName("tipo").item(0).getTextContent();
            idConta = doc.getElementsByTagName("idconta").item(0).getTextContent();
            cpf = doc.getElementsByTagName("cpf").item(0).getTextContent();
            // Any absent tag makes item(0) null and throws, so a partial reply ends in 404 with
            // resultado left null.
            cartaoBandeira = doc.getElementsByTagName("cartaobandeira").item(0).getTextContent();

            resultado = new RepomSaldo(sucesso, mensagem, cartao, saldoSaque, saldoTotal, saldoTransferencia, tipo, idConta,
                    cpf, cartaoBandeira);

        }catch(final IOException ex){
            statusCode = 404;
        }catch(SAXException ex){
            statusCode = 404;
        }catch(Exception ex){
            statusCode = 404;
        }
        // Any exception replaces the server message with this generic one, which mostrarErro then
        // shows.
        if(statusCode == 404){
            mensagem = "Não conseguimos capturar as informações do seu cartão.";
        }

        return statusCode;

    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        tratarResultado(statusCode);
    }

    protected void tratarResultado(Integer statusCode){

        if(fromAddCartao) {

            // Dismissed before the finishing check, so the dialog closes even when the result is
            // then dropped.
            if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                dialog.dismiss();
            }

            // Drops the result when the screen was collected or is finishing, so no dialog or
            // navigation starts on it.
            if (addCartaoRef.get() == null || addCartaoRef.get().isFinishing()) {
                return;
            }

            // Only status 0 guarantees resultado was built; 404 and 408 go to the error dialog
            // with mensagem.
            if (statusCode == 0) {
                addCartaoActivity.processarResultado(resultado);
            } else {
                addCartaoActivity.mostrarErro(mensagem);
            }

        }else if(fromMeusCartoes){

            if(meusCartoesRef.get() == null || meusCartoesRef.get().isFinishing()){
                return;
            }

            // Same split for MeusCartoes: the balance on success, its own error display otherwise.
            if(statusCode==0){
                meusCartoesActivity.mostrarSaldo(resultado);
            }else{
                meusCartoesActivity.mostrarErroSaldo();
            }

        }

    }

}
