package br.garverix.localizacao;

import java.util.ArrayList;

/**
 * Paises (fora o Brasil) com municipios no CityCatalog, com os nomes que os spinners de pais usam.
 */
public class CountryRepository {

    /**
     * Ordered alphabetically by name, not by id. A new list is built on each call.
     */
    public ArrayList<Country> listar() {
        ArrayList<Country> paises = new ArrayList<>();
        paises.add(new Country(30, "Argentina"));
        paises.add(new Country(32, "Bolívia"));
        paises.add(new Country(35, "Chile"));
        paises.add(new Country(34, "Colômbia"));
        paises.add(new Country(36, "Equador"));
        paises.add(new Country(29, "Paraguai"));
        paises.add(new Country(33, "Peru"));
        paises.add(new Country(39, "Suriname"));
        paises.add(new Country(28, "Uruguai"));
        paises.add(new Country(37, "Venezuela"));
        return paises;
    }
}
