/*
 * Holds a city's latitude, longitude and lcidade as strings, together with a list of MapaList
 * points. Every field is null until its setter is called.
 */
package br.garverix.construtores;

import java.util.ArrayList;

public class Mapas {
    private String latCidade;
    private String lngCidade;
    private String lcidade;
    /**
     * Public, so it can be replaced directly as well as through setMapaList; getMapaList returns
     * this same list, not a copy.
     */
    public ArrayList<MapaList> mapaList;

    public void setMapaList(ArrayList<MapaList> mapaList) {
        this.mapaList = mapaList;
    }

    public ArrayList<MapaList> getMapaList() {
        return mapaList;
    }

    public void setLcidade(String lcidade) {
        this.lcidade = lcidade;
    }

    public void setLatCidade(String latCidade) {
        this.latCidade = latCidade;
    }

    public void setLngCidade(String lngCidade) {
        this.lngCidade = lngCidade;
    }

    public String getLcidade() {
        return lcidade;
    }

    public String getLatCidade() {
        return latCidade;
    }

    public String getLngCidade() {
        return lngCidade;
    }
}
