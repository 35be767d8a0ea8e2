/*
 * Holds four strings, altura, status, bannerurl and destiny, filled by position from a varargs
 * constructor and changeable through setters.
 */
package br.garverix.construtores;

public class Banner {
    private String altura;
    private String status;
    private String bannerurl;
    private String destiny;

    /**
     * Index 0 becomes altura, 1 status, 2 bannerurl and 3 destiny; fewer than four arguments throw
     * ArrayIndexOutOfBoundsException, and any arguments past the fourth are ignored.
     */
    public Banner(String... args) {
        this.altura=args[0];
        this.status = args[1];
        this.bannerurl = args[2];
        this.destiny = args[3];
    }

    public String getDestiny() {
        return destiny;
    }

    public void setDestiny(String destiny) {
        this.destiny = destiny;
    }

    public String getBannerurl() {
        return bannerurl;
    }

    public void setBannerurl(String bannerurl) {
        this.bannerurl = bannerurl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAltura() {
        return altura;
    }

    public void setAltura(String altura) {
        this.altura = altura;
    }
}
