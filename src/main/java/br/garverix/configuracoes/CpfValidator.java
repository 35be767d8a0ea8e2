/*
 * Checks a Brazilian CPF by stripping dots and dash, rejecting the ten all-same-digit strings,
 * requiring exactly 11 characters and recomputing both check digits from mod-11 weighted sums.
 * Example: 111.444.777-35 sums to 162 over the first nine digits, giving 11 - 8 = 3. Over ten
 * digits it sums to 204, giving 11 - 6 = 5, which matches "35".
 */
package br.garverix.configuracoes;

import java.util.InputMismatchException;

public class CpfValidator {
    public static boolean isValidCpf(String cpf) {

        // cpf must not be null. Other characters such as spaces are kept, so "111 444 777 35"
        // fails the length test.
        String cpfWithoutMask = cpf.replace(".","").replace("-","");

        String[] invalidCpfs = {"00000000000", "11111111111", "22222222222", "33333333333",
                "44444444444", "55555555555", "66666666666", "77777777777", "88888888888",
                "99999999999"};

        boolean valid = true;

        for (String invalidCpf : invalidCpfs) {
            if (cpfWithoutMask.equals(invalidCpf)) {
                valid = false;
            }
        }

        if (valid) {
            if (cpfWithoutMask.length() == 11) {
                try {

                    char primeiroDigito;
                    char segundoDigito;

                    int i;
                    int somatorio = 0;
                    int resto = 0;

                    i = 10;
                    for (int j = 0; j < 9; j++) {
                        somatorio += (cpfWithoutMask.charAt(j) - 48) * i;
                        i--;
                    }
                    // resto lies in 1..11; 10 and 11 both map to digit 0, and any other value is
                    // the digit itself.
                    resto = 11 - (somatorio % 11);
                    if ((resto == 10) || (resto == 11)) {
                        primeiroDigito = '0';
                    } else {
                        primeiroDigito = (char) (resto + 48); //converte no respectivo caractere numerico
                    }

                    somatorio = 0;
                    i = 11;
                    // The second sum covers the first nine digits plus the first check digit as
                    // written in the input, with weights 11 down to 2.
                    for (int j = 0; j < 10; j++) {
                        somatorio += (cpfWithoutMask.charAt(j) - 48) * i;
                        i--;
                    }

                    resto = 11 - (somatorio % 11);

                    if ((resto == 10) || (resto == 11)) {
                        segundoDigito = '0';
                    } else {
                        segundoDigito = (char) (resto + 48); //converte no respectivo caractere numerico
                    }

                    if ((primeiroDigito == cpfWithoutMask.charAt(9)) && (segundoDigito == cpfWithoutMask.charAt(10))) {
                        return true;
                    } else {
                        return false;
                    }

                } catch (InputMismatchException erro) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
