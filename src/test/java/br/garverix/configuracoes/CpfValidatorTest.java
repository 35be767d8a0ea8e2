/*
 * Checks CpfValidator.isValidCpf: it accepts valid masked and bare numbers and rejects a wrong
 * check digit, all-repeated digits and a short number.
 */
package br.garverix.configuracoes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CpfValidatorTest {

    @Test
    public void checkDigitsMaskAndRepeatedDigits() {
        // Under the mod-11 CPF rule, 111444777 gives check digits 3 then 5, so only -35 passes.
        assertTrue(CpfValidator.isValidCpf("111.444.777-35"));
        assertTrue(CpfValidator.isValidCpf("11144477735"));
        assertFalse(CpfValidator.isValidCpf("111.444.777-36"));
        assertFalse(CpfValidator.isValidCpf("111.111.111-11"));
        assertFalse(CpfValidator.isValidCpf("111.444.777-3"));
    }
}
