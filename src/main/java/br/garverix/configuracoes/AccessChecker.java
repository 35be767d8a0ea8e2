/*
 * Sends the user to ActivityAbertura when an access flag equals "0". The flag comes either from a
 * parsed XML document or from a JSON config. Any other value, or a missing flag, leaves the
 * current screen alone. The XML check uses the document and context given to the constructor,
 * while the JSON check parses its argument on each call.
 */
package br.garverix.configuracoes;

import android.content.Context;
import android.content.Intent;

import br.garverix.atividades.abertura.ActivityAbertura;
import br.garverix.construtores.Config;

import com.google.gson.Gson;

import org.w3c.dom.Document;

public class AccessChecker {

    private Document document;
    private Context context;
    private Config config;

    public AccessChecker(Document d, Context c) {
        document = d;
        context = c;
    }

    public void checkAccessFromXml() {

        // Only the first acesso element counts, and its text must be exactly "0", so " 0" with
        // spaces does not match.
        if (document.getElementsByTagName("acesso").getLength() > 0) {
            String acesso = document.getElementsByTagName("acesso").item(0).getTextContent();
            if (acesso.equals("0")) {
                Intent intent = new Intent(context, ActivityAbertura.class);
                context.startActivity(intent);
            }
        }
    }

    public void checkAccessFromJson(String json) {
        try {
            config = new Gson().fromJson(json, Config.class);

            if (config != null) {
                String acesso = config.getAcesso();
                if (acesso.equals("0")) {
                    Intent intent = new Intent(context, ActivityAbertura.class);
                    context.startActivity(intent);
                }
            }
        } catch (Exception ignored) {

        }
    }

}
