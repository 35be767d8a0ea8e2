/*
 * Holds one listing response: a list of CargasList entries plus strings for total, checkin,
 * caminho, two map values, siteid, pageid, formatid and banner data (altura, destiny, bannerurl,
 * statusbn, alturarevive). Nothing is set at construction, so every field stays null until its
 * setter runs. The banner fields here have the same names as those in Banner, except status, which
 * is statusbn here.
 */
package br.garverix.construtores;

import java.util.ArrayList;

public class Fretes {
    private String total;
    private String checkin;
    private String caminho;
    private String mapalistagem;
    private String maparoteiro;
    private String siteid;
    private String pageid;
    private String formatid;
    private String altura;
    private String destiny;
    private String bannerurl;
    private String statusbn;
    private String alturarevive;

    /**
     * Stores the given list by reference, so later changes to it by the caller show through
     * getCargasList.
     */
    public void setCargasList(ArrayList<CargasList> cargasList) {
        this.cargasList = cargasList;
    }

    public ArrayList<CargasList> getCargasList() {
       return this.cargasList;
    }

   /**
    * Public and declared after its accessors; code can read or replace it directly without going
    * through the setter.
    */
   public ArrayList<CargasList> cargasList;

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public void setFormatid(String formatid) {
        this.formatid = formatid;
    }

    public void setAltura(String altura) {
        this.altura = altura;
    }

    public void setDestiny(String destiny) {
        this.destiny = destiny;
    }

    public void setBannerurl(String bannerurl) {
        this.bannerurl = bannerurl;
    }

    public void setStatusbn(String statusbn) {
        this.statusbn = statusbn;
    }

    public void setAlturarevive(String alturarevive) {
        this.alturarevive = alturarevive;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setCheckin(String checkin) {
        this.checkin = checkin;
    }

    public void setMapalistagem(String mapalistagem) {
        this.mapalistagem = mapalistagem;
    }

    public void setMaparoteiro(String maparoteiro) {
        this.maparoteiro = maparoteiro;
    }

    public void setCaminho(String caminho) {
        this.caminho = caminho;
    }

    public String getSiteid() {
        return siteid;
    }

    public String getPageid() {
        return pageid;
    }

    public String getFormatid() {
        return formatid;
    }

    public String getAltura() {
        return altura;
    }

    public String getDestiny() {
        return destiny;
    }

    public String getBannerurl() {
        return bannerurl;
    }

    public String getStatusbn() {
        return statusbn;
    }

    public String getAlturarevive() {
        return alturarevive;
    }

    public String getTotal() {
        return total;
    }

    public String getCheckin() {
        return checkin;
    }

    public String getMapalistagem() {
        return mapalistagem;
    }

    public String getMaparoteiro() {
        return maparoteiro;
    }

    public String getCaminho() {
        return caminho;
    }
}
