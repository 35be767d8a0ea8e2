/*
 * Wraps text in an HTML font tag with a fixed light-gray color, for use as a field error.
 */
package br.garverix.configuracoes;

import android.text.Html;
import android.text.Spanned;

public class ErrorMessage {

    private final String color;

    public ErrorMessage() {
        color = "#CFCFCF";
    }

    public Spanned errorText(String text){
                return Html.fromHtml("<font color='" + color + "'>" + text + "</font>");
    }

}
