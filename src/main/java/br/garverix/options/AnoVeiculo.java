package br.garverix.options;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Anos do veiculo: "Selecione o ano" na posicao 0, depois do ano atual ate 1970.
 */
public class AnoVeiculo {

    public ArrayList<String> getAnos() {
        ArrayList<String> anos = new ArrayList<>();
        anos.add("Selecione o ano");
        // The year is read on every call. If the current year is Y, the list holds Y - 1970 + 2
        // entries.
        for (int ano = Calendar.getInstance().get(Calendar.YEAR); ano >= 1970; ano--) {
            anos.add(String.valueOf(ano));
        }
        return anos;
    }
}
