/*
 * Serializable record of strings for one list entry: ids, origin and destination, load, company
 * name, distance, image, price, coordinates, time, plus the erro, preload and isBanner values.
 * Only preload is set at construction; every other field stays null until its setter is called.
 * Values such as km, preco and tempo are kept as strings exactly as given, with no parsing or
 * checks, so callers must convert them themselves.
 */
package br.garverix.construtores;

import java.io.Serializable;

/**
 * Java serialization works here because every field is a String; adding a field of a
 * non-serializable type would make serializing an instance fail.
 */
public class CargasList implements Serializable {
    private String erro;
    private String id;
    private String origem;
    private String destino;
    private String carga;
    private String empresaNome;
    private String km;
    private String imagem;
    private String preco;
    private String latlngorigem;
    private String latlngdestino;
    private String tempo;
    private String preload;
    /**
     * Kept as a String and not a boolean, so callers compare its text.
     */
    private String isBanner;

    public String getIsBanner() {
        return isBanner;
    }

    public void setIsBanner(String isBanner) {
        this.isBanner = isBanner;
    }

    public String getTempo() {
        return tempo;
    }

    public void setTempo(String tempo) {
        this.tempo = tempo;
    }

    public String getPreload() {
        return preload;
    }

    /**
     * The only constructor needs the preload value. An entry built this way has null id, origem
     * and all other fields, so getters can return null.
     */
    public CargasList(String preload) {
        this.preload = preload;
    }

    public void setPreload(String preload) {
        this.preload = preload;
    }

    public void setErro(String erro) {
        this.erro = erro;
    }

    public String getErro() {
        return erro;
    }

    public void setId(String id) {
        this.id = id;
    }
    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    public void setCarga(String carga) {
        this.carga = carga;
    }

    public void setEmpresaNome(String empresaNome) {
        this.empresaNome = empresaNome;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public void setPreco(String preco) {
        this.preco = preco;
    }
    public void setLatlngorigem(String latlngorigem) {
        this.latlngorigem = latlngorigem;
    }

    public void setLatlngdestino(String latlngdestino) {
        this.latlngdestino = latlngdestino;
    }

    public String getId() {
        return id;
    }

    public String getOrigem() {
        return origem;
    }

    public String getDestino() {
        return destino;
    }

    public String getCarga() {
        return carga;
    }

    public String getEmpresaNome() {
        return empresaNome;
    }

    public String getKm() {
        return km;
    }

    public String getImagem() {
        return imagem;
    }

    public String getPreco() {
        return preco;
    }
    public String getLatlngorigem() {
        return latlngorigem;
    }

    public String getLatlngdestino() {
        return latlngdestino;
    }
}
