/*
 * Checks an area code against a fixed list of accepted two-digit codes.
 */
package br.garverix.configuracoes;

import java.util.Arrays;
import java.util.List;

/**
 * DDDs (codigos de area) validos no Brasil.
 */
public class DddValidator {

    /**
     * Matching is by exact string, so "011", " 11" or "11 " are rejected even though they contain
     * an accepted code.
     */
    private static final List<String> DDDS = Arrays.asList(
            "11", "12", "13", "14", "15", "16", "17", "18", "19",
            "21", "22", "24", "27", "28",
            "31", "32", "33", "34", "35", "37", "38",
            "41", "42", "43", "44", "45", "46", "47", "48", "49",
            "51", "53", "54", "55",
            "61", "62", "63", "64", "65", "66", "67", "68", "69",
            "71", "73", "74", "75", "77", "79",
            "81", "82", "83", "84", "85", "86", "87", "88", "89",
            "91", "92", "93", "94", "95", "96", "97", "98", "99");

    public static boolean isValidDdd(String ddd) {
        // A null argument returns false, because the list holds no null.
        return DDDS.contains(ddd);
    }
}
