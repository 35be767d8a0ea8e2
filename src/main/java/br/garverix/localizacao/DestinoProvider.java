package br.garverix.localizacao;

import java.util.ArrayList;

/**
 * Destinos do check-in, sempre na mesma ordem: "Selecione um destino" (nenhum destino), as
 * regioes, os estados e os paises, cada grupo sob o seu cabecalho.
 */
public class DestinoProvider {

    /**
     * The result has 46 entries. Position 0 is "no destination". The headers are at 1 (Regiões), 7
     * (Estados) and 35 (Países). Regions are 2-6, states 8-34 and countries 36-45.
     */
    public ArrayList<Destino> getDestinos() {
        ArrayList<Destino> destinos = new ArrayList<>();
        destinos.add(new Destino("Selecione um destino"));
        destinos.add(new Destino("Regiões"));
        destinos.add(new Destino("Norte"));
        destinos.add(new Destino("Nordeste"));
        destinos.add(new Destino("Centro-Oeste"));
        destinos.add(new Destino("Sudeste"));
        destinos.add(new Destino("Sul"));
        destinos.add(new Destino("Estados"));
        for (Estado estado : new EstadoRepository().listar()) {
            destinos.add(new Destino(estado.getNome()));
        }
        destinos.add(new Destino("Países"));
        for (Country pais : new CountryRepository().listar()) {
            destinos.add(new Destino(pais.getNome()));
        }
        return destinos;
    }
}
