/*
 * Serializable record of four strings: origem, qtd, latitude and longitude. Coordinates and count
 * are kept as text, so callers must parse them before numeric use; all are null until set.
 */
package br.garverix.construtores;

import java.io.Serializable;

public class MapaList implements Serializable {
    private String origem;
    private String qtd;
    private String latitude;
    private String longitude;

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public void setQtd(String qtd) {
        this.qtd = qtd;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getOrigem() {
        return origem;
    }

    public String getQtd() {
        return qtd;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
