/*
 * Formats Brazilian input fields as the user types, inserting separators from '#' patterns for
 * date, CPF, RG, phone, CEP and a short code. It also checks phone numbers for a valid area code
 * and mobile format. createMaskWatcher returns a TextWatcher that rebuilds the field's text on
 * each change and shows phone errors in a TextView. It relies on validarTelefone, which may
 * rewrite the field and set errorMessage, and on mostrarAjudaTelefone for a help dialog. The
 * patterns, current mask, previous text, error message and full-phone flag are static, so every
 * watcher shares them.
 */
package br.garverix.configuracoes;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.atividades.DadosContato;

public abstract class  Mascaras {

    public static String maskData = "##/##/####";
    /**
     * Set in beforeTextChanged; the short-code mask restores it when a character of the wrong kind
     * is typed.
     */
    public static String previousText;
    public static String maskCpf = "###.###.###-##";
    public static String maskRg = "##.###.###";
    public static String maskTelefone = "(##) ####-####";
    public static String maskCep = "#####-###";
    public static String maskCurto = "###-####";
    /**
     * Compared by reference (==) with the mask fields, so it must hold the very String object of
     * one of them.
     */
    public static String currentMask;
    public static String errorMessage;
    public static boolean phoneFull = true;

    /**
     * Removes every character isSeparador accepts, e.g. "(11) 9876-5432" becomes "1198765432".
     */
    public static String removerMascara(String texto) {
        return texto.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "")
                .replaceAll("[(]", "").replaceAll("[)]", "").replaceAll(" ", "").replaceAll
                        (",", "");
    }

    /**
     * Switches between the 11-digit mobile and the 10-digit landline pattern. Because it reassigns
     * the field, a variable still holding the old pattern no longer matches it by ==.
     */
    public static void alternarMascaraTelefone(boolean isFull) {
        if (isFull) {
            maskTelefone = "(##) #####-####";
        } else {
            maskTelefone = "(##) ####-####";
        }
    }

    public static boolean isSeparador(char ch) {
        return ch == '.' || ch == '-' || ch == '/' || ch == '(' || ch == ')' || ch == ',' || ch
                == ' ';
    }

    /**
     * Expects masked text with the area code at index 1-2 and the first number digit at index 5.
     * Returns true when a new errorMessage was set: a leading 0 in the area code, an invalid area
     * code, one of the two all-9 numbers, or a mobile not starting with 9. Returns false
     * otherwise. When DadosContato.vinculoEmpresa is "1" the checks are skipped and the field's
     * error is cleared.
     */
    public static boolean validarTelefone(String elemento, final EditText text_field, final Activity act) {
        boolean status = false;

        if ((DadosContato.vinculoEmpresa != null) && (DadosContato.vinculoEmpresa.trim().equals("1"))) {
            text_field.setError(null);
        } else if (!elemento.equals("")) {
            String caracterMascara = elemento.length() > 1 ? String.valueOf(elemento.charAt(1)) :
                    elemento; // verificar se o primeiro caracter é 0

            //se o usuário digitar o zero, remover o mesmo
            if (caracterMascara.equals("0")) {
                // Rewriting the field fires the watcher again with the zero removed; true is
                // returned at once so the caller shows the message.
                text_field.setText(elemento.replaceFirst("0", ""));
                errorMessage = "Digite o DDD sem o número 0.";
                return true;
            }

            if (elemento.length() > 2) {
                boolean isValidoDdd = DddValidator.isValidDdd(elemento.charAt(1) + String
                        .valueOf(elemento.charAt(2)));

                //caso o ddd seja inválido, mostrar erro
                if (!isValidoDdd) {
                    // Drops only the last character, e.g. "(xy" becomes "(x", so the user types
                    // the second area-code digit again.
                    String dddFinal = elemento.substring(0, elemento.length() - 1);
                    text_field.setText(dddFinal);
                    errorMessage = "Você tentou digitar o DDD <b>" + elemento.replace
                            ("(", "") + "</b>, mas este DDD " +
                            "é inválido. Digite o DDD corretamente. Não precisa digitar o 0 do DDD." +
                            "";
                    status = true;
                } else {
                    // 15 characters is the full mobile form "(##) #####-####". Index 5 is then the
                    // first digit after "(DD) " and must be 9, so "(11) 8123-45678" fails and
                    // opens the help dialog.
                    if (elemento.length() >= 15) //se for celular
                    {
                        if (elemento.equals("(99) 9999-99999") || elemento.equals("(99) 9999-9999")) {
                            status = true;
                            errorMessage = "Telefone inválido.";
                        } else if (!String.valueOf(elemento.charAt(5)).equals("9")) {
                            status = true;
                            errorMessage = "Digite seu número no formato (DD) 9xxxx-xxxx.";
                            mostrarAjudaTelefone(act, elemento, text_field);
                        }
                    } else { //se for telefone comum
                        if (elemento.equals("(99) 9999-99999") || elemento.equals("(99) 9999-9999")) {
                            status = true;
                            errorMessage = "Telefone inválido.";
                        }
                    }
                }
            }
        }
        return status;
    }

    /**
     * Shows a help dialog that splits the number at the first space into area code and number; a
     * number without a space is split after its third character, the DDD as validarTelefone reads it.
     */
    public static void mostrarAjudaTelefone(Activity activity, final String telefone, final EditText
            phoneField) {

        // No dialog appears when vinculoEmpresa is "1", the same case in which validarTelefone
        // skips its checks.
        if ((DadosContato.vinculoEmpresa == null) || (!DadosContato.vinculoEmpresa.trim().equals("1"))) {
            LayoutInflater inflater = activity.getLayoutInflater();
            final View v = inflater.inflate(R.layout.dialog_helpphone, null);

            TextView codigoArea = v.findViewById(R.id.dddTelefone);
            TextView numero = v.findViewById(R.id.numeroTelefone);

            // A masked phone such as "(11) 98765-4321" splits at the space into "(11)" and
            // "98765-4321".
            String[] data = telefone.trim().split(" ");
            if (data.length < 2)
                data = new String[]{data[0].substring(0, 3), data[0].substring(3)};

            codigoArea.setText(data[0].trim());
            numero.setText(data[1].trim());

            //Alerta de ajuda para o formato do telefone
            AlertDialog.Builder helpDialog = new AlertDialog.Builder(activity);
            // Not cancelable, so the user must press "corrigir", which clears the field and
            // focuses it.
            helpDialog.setCancelable(false);
            helpDialog.setView(v);
            helpDialog.setPositiveButton("corrigir", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    phoneField.setText("");
                    phoneField.requestFocus();
                    dialog.dismiss();
                }
            });

            Dialog alert = helpDialog.create();
            if (!alert.isShowing())
                alert.show();
        }
    }

    /**
     * mask is compared by reference with the static patterns. Anything other than the CPF, CEP,
     * short-code, RG or date pattern is handled as a phone field that follows maskTelefone.
     */
    public static TextWatcher createMaskWatcher(final String mask, final EditText editText, final TextView errorTextView, final Activity activity) {
        return new TextWatcher() {
            //Indica se o onTextChanged foi chamado pela alteração pelo código ao invés do usuário
            boolean isUpdating = false;
            //Armazena o texto precedente para sabermos para qual direção o usuário está navegando (apagando ou adicionando)
            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field's tag must be non-null. Only fields tagged "Brasil" are formatted; any
                // other tag leaves the text as typed.
                if (editText.getTag().equals("Brasil")) {
                    if (mask == maskCpf || mask == maskCep || mask == maskCurto || mask == maskRg || mask == maskData) {
                        currentMask = mask;
                    } else {
                        currentMask = maskTelefone;
                    }
                    if (currentMask == maskTelefone) {
                        // More than 14 characters means the 11-digit mobile form; 14 or fewer uses
                        // the landline pattern.
                        if (s.length() > 14) {
                            alternarMascaraTelefone(true);
                            phoneFull = true;
                            if (validarTelefone(s.toString(), editText, activity) && errorTextView != null) {
                                errorTextView.setText(Html.fromHtml(errorMessage));
                                errorTextView.setVisibility(View.VISIBLE);
                                return;
                            } else if (errorTextView != null) {
                                errorTextView.setVisibility(View.GONE);
                            }
                        } else {
                            phoneFull = false;
                            alternarMascaraTelefone(false);
                        }
                        // alternarMascaraTelefone may have replaced maskTelefone with a different
                        // String, so currentMask is re-pointed to keep the == checks below
                        // matching.
                        currentMask = maskTelefone;
                    }

                    if (currentMask == maskTelefone && !phoneFull && errorTextView!=null) {
                        // When more than two characters arrive at once with a leading 0, as in a
                        // paste, the 0 is dropped before validation.
                        if (s.toString().startsWith("0") && count > 2)
                            s = s.toString().substring(1, s.toString().length());

                        if (validarTelefone(s.toString(), editText, activity)) {
                            errorTextView.setText(Html.fromHtml(errorMessage));
                            errorTextView.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            errorTextView.setVisibility(View.GONE);
                        }
                    }

                    String semMascara = Mascaras.removerMascara(s.toString());

                    // setText below triggers this method again. That nested call only records the
                    // unmasked text in old and returns, so the text is not rebuilt twice; the
                    // validation steps above still run on it.
                    if (isUpdating) {
                        old = semMascara;
                        isUpdating = false;
                        return;
                    }

                    int i = 0;
                    String str = "";
                    // Takes one input character per '#' and stops when the input runs out. A
                    // literal is skipped only when all input is used and the text got shorter, so
                    // deleting doesn't bring a separator back. Example: "#####-###" with "12345"
                    // after "1234" builds "12345-".
                    for (int m = 0; m < currentMask.length(); m++) {
                        char c = currentMask.charAt(m);

                        if (c == '#') {
                            try {
                                str += semMascara.charAt(i);
                                i++;
                            } catch (Exception e) {
                                break;
                            }
                        } else {
                            if (!(i == semMascara.length() && semMascara.length() < old.length()))
                                str += c;
                        }
                    }

                    if (str.length() > 0) {
                        char lastAdd = str.charAt(str.length() - 1);

                        boolean itemAdded;

                        // A lone "(" built from empty input is dropped, so an empty phone field
                        // stays empty.
                        if (str.length() < 1 || lastAdd == '(')
                            itemAdded = true;
                        else {
                            itemAdded = false;
                            //Enquanto o último caractere adicionado a string for um separador, remove-o para não prejudicar na digitação
                            while (isSeparador(lastAdd) && semMascara.length() == old.length()) {
                                str = str.substring(0, str.length() - 1);
                                lastAdd = str.charAt(str.length() - 1);
                                itemAdded = true;
                            }
                        }

                        if (str.length() > 0 && itemAdded)
                            str = str.substring(0, str.length() - 1);
                    }

                    isUpdating = true;

                    int stringSize = s.toString().length();
                    // Short-code rule: characters 1 to 3 must not be digits and 5 to 8 must be
                    // digits. A character of the wrong kind restores previousText, the text before
                    // this change; position 4 is the mask's '-'.
                    if (currentMask == maskCurto) {
                        if (stringSize == 1 || stringSize == 2 || stringSize == 3)
                            if (Mascaras.isNumerico(s.toString().substring(stringSize - 1, stringSize)))
                                str = previousText;
                        if (stringSize == 5 || stringSize == 6 || stringSize == 7 || stringSize == 8) {
                            if (!Mascaras.isNumerico(s.toString().substring(stringSize - 1, stringSize))) {
                                str = previousText;
                            }
                        }
                    }

                    editText.setText(str.toUpperCase());
                    editText.setSelection(str.length());

                    if (currentMask == maskCurto) {
                        // At exactly three characters the input type is left as it was.
                        if (str.length() < 3) {
                            // While fewer than three characters are entered the input type is
                            // TYPE_TEXT_VARIATION_WEB_EDIT_TEXT with no class set; from four
                            // characters on the keyboard becomes numeric.
                            editText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
                        }
                        if (str.length() > 3) {
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved for the short-code rollback; the field's error is also cleared on every
                // change.
                previousText = s.toString();
                editText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * For the single characters passed above, this is true only for a digit 0-9.
     */
    public static boolean isNumerico(String str) {
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

}
