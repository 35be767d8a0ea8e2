/*
 * Checks that an empty PreferenceStore returns null for the filter and an empty string for a
 * missing key, and that a saved Filtro reads back with its radius, state code, agency flag and
 * price.
 */
package br.garverix.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.garverix.construtores.Filtro;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void filterRoundTripAndEmptyStore() {
        // The application is new for this test, so nothing saved elsewhere is in the store yet.
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        assertNull(store.loadFiltro());
        assertEquals("", store.getValue("token"));

        Filtro filtro = new Filtro();
        filtro.setRaio(300);
        filtro.setCodEstado("25");
        filtro.setAgenciamento(true);
        filtro.setPreco(2);
        store.saveFiltro(filtro);

        Filtro back = store.loadFiltro();
        assertEquals(300, back.getRaio());
        assertEquals("25", back.getCodEstado());
        assertTrue(back.isAgenciamento());
        assertEquals(2, back.getPreco());
    }
}
