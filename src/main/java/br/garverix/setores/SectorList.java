/*
 * Builds the company sector filter choices, fresh and in a fixed order on each call.
 */
package br.garverix.setores;

import java.util.ArrayList;

/**
 * Setores do filtro de empresas; a posicao 0 e "qualquer setor" e nao tem codigo.
 */
public class SectorList {

    /**
     * Because the code-less entry sits at position 0, every later row's code equals its position.
     * For example, position 3 is code "3", "Posto de combustível", so a spinner index maps
     * directly to idSetor.
     */
    public ArrayList<SectorOption> getSectors() {
        ArrayList<SectorOption> setores = new ArrayList<>();
        setores.add(new SectorOption("", "Todos os setores"));
        setores.add(new SectorOption("1", "Transportadora"));
        setores.add(new SectorOption("2", "Agenciadora de cargas"));
        setores.add(new SectorOption("3", "Posto de combustível"));
        setores.add(new SectorOption("4", "Oficina mecânica"));
        setores.add(new SectorOption("5", "Borracharia"));
        setores.add(new SectorOption("6", "Autopeças"));
        setores.add(new SectorOption("7", "Restaurante"));
        setores.add(new SectorOption("8", "Hotel"));
        setores.add(new SectorOption("9", "Seguradora"));
        return setores;
    }
}
