package br.garverix.interfaces;

/**
 * Recebe um texto (o TitledPagerAdapter entrega o subtitulo atual a cada pagina).
 */
public interface StringCallback {
    /**
     * Called once per page, with that page's subtitle.
     */
    void onResult(String result);
}
