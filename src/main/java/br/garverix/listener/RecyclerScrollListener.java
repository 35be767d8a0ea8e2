package br.garverix.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Chama onHide quando a lista rola para baixo alem de um limite e onShow quando rola para cima,
 * para esconder e mostrar o cabecalho.
 */
public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Distance in pixels scrolled in one direction before the header is toggled.
     */
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // This is checked before dy is added, so the toggle fires on the first callback after the
        // threshold is crossed.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        // Only scrolling against the current state accumulates. Scrolling the other way neither
        // subtracts from the counter nor resets it.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
