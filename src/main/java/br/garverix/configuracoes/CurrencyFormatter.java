/*
 * Formats a decimal string as currency of the default locale; "1234.5" gives "$1,234.50" under
 * en-US, and non-numeric text throws.
 */
package br.garverix.configuracoes;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class CurrencyFormatter {
    public static String formatCurrency(String money) {
        BigDecimal parsed = new BigDecimal(money);

        final NumberFormat nf = NumberFormat.getCurrencyInstance();

        return nf.format(parsed);
    }
}
