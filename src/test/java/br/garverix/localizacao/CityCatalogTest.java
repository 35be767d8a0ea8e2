/*
 * Checks CityCatalog's two lookups against its built-in city data. filterByStates must return only
 * cities of the requested state ids, drawn from all of its loaders. containsMunicipality must
 * match a state id together with the exact, accented name. JUnit builds a fresh test object, and
 * so a fresh catalog, for each test method.
 */
package br.garverix.localizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CityCatalogTest {

    private final CityCatalog catalog = new CityCatalog();

    @Test
    public void filterByStatesTakesBothStatesFromEveryLoader() {
        // Both state ids go in as separate arguments, and every city returned must carry one of
        // them.
        ArrayList<Cidade> cities = catalog.filterByStates(25, 30);
        Set<String> names = new HashSet<>();
        for (Cidade c : cities) {
            assertTrue(c.getEstadoId() == 25 || c.getEstadoId() == 30);
            // The key joins name and state id with "/", so the same name in two states counts as
            // two entries.
            names.add(c.getNome() + "/" + c.getEstadoId());
        }
        assertTrue(names.contains("Adamantina/25"));   // first loader
        assertTrue(names.contains("São Paulo/25"));    // third loader
        assertTrue(names.contains("Buenos Aires/30")); // a country id
        // countState counts list entries, not distinct names, so a city dropped or listed twice by
        // more than one loader changes this total.
        assertEquals(225, countState(cities, 30));
        // Ids that no city has give an empty list.
        assertTrue(catalog.filterByStates(99, 98).isEmpty());
    }

    @Test
    public void containsMunicipalityNeedsStateAndExactName() {
        assertTrue(catalog.containsMunicipality(30, "Buenos Aires"));
        // "Buenos Aires" is found under 30 and 15 but not under 25, so the name is matched within
        // the given state only.
        assertTrue(catalog.containsMunicipality(15, "Buenos Aires"));
        assertFalse(catalog.containsMunicipality(25, "Buenos Aires"));
        assertTrue(catalog.containsMunicipality(1, "Acrelândia"));
        // The unaccented spelling is refused, so names are compared exactly, with no accent
        // folding.
        assertFalse(catalog.containsMunicipality(1, "Acrelandia"));
    }

    private static int countState(ArrayList<Cidade> cities, int state) {
        int n = 0;
        for (Cidade c : cities) {
            if (c.getEstadoId() == state) n++;
        }
        return n;
    }
}
