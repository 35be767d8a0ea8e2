/*
 * Runs an automatic intro carousel on a ViewPager. setupPager attaches an adapter with three slide
 * layouts, a transformer that slides each page's title as the page moves, and a touch listener
 * that clears autoScroll. startAutoScroll adds a Timer whose background thread posts page changes
 * to a Handler, so pager.setCurrentItem runs on the thread that called startAutoScroll. autoScroll
 * and currentPage are shared between the timer thread and that thread. setupPager and
 * startAutoScroll return this so calls can be chained.
 */
package br.garverix.configuracoes;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import br.garverix.R;
import br.garverix.atividades.abertura.AberturaPagerAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class IntroPagerController {

    private ViewPager pager;
    private Activity activity;
    private int currentPage = 0;
    private volatile boolean autoScroll = true;
    private Timer swipeTimer;
    /**
     * Must equal the number of layouts given to the adapter in setupPager (three); the runnable
     * wraps currentPage back to 0 when it reaches this value.
     */
    private final int pageCount = 3;


    public IntroPagerController(final Activity activity, ViewPager pager) {
        this.pager = pager;
        this.activity = activity;
    }

    public IntroPagerController setupPager() {
        AberturaPagerAdapter aberturaPagerAdapter = new AberturaPagerAdapter(activity,
                new int[]{R.layout.abertura_slide1, R.layout.abertura_slide3, R.layout.abertura_slide2});
        pager.setAdapter(aberturaPagerAdapter);
        ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                int pageWidth = view.getWidth();
                // Reads the page index from the view's tag; a missing or non-numeric tag makes
                // Integer.parseInt throw NumberFormatException.
                int pageNumber = Integer.parseInt(String.valueOf(view.getTag()));

                // Positions below 1 cover the current page and pages to its left. The title moves
                // by a third of the page width times position, and the division is done on ints
                // first, e.g. width 1000 and position -0.5 give 333 * -0.5 = -166.5 px.
                if (position < 1) {
                    // Tag indexes follow the layout order given to the adapter, so index 1 is the
                    // slide3 layout with tvTituloAbertura3, and index 2 is slide2 with
                    // tvTituloAbertura2.
                    if (pageNumber == 0) {
                        View title = view.findViewById(R.id.tvTituloAbertura);
                        title.setTranslationX(pageWidth / 3 * position);
                    } else if (pageNumber == 1) {
                        View title = view.findViewById(R.id.tvTituloAbertura3);
                        title.setTranslationX(pageWidth / 3 * position);
                    } else if (pageNumber == 2) {
                        View title = view.findViewById(R.id.tvTituloAbertura2);
                        title.setTranslationX(pageWidth / 3 * position);
                    }
                }
            }
        };
        pager.setPageTransformer(true, pageTransformer);

        // Any touch on the pager stops the automatic scrolling
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                autoScroll = false;
                // Returning false leaves the event unconsumed, so the pager still performs the
                // swipe.
                return false;
            }
        });
        return this;
    }

    /**
     * Each call starts another Timer and stopAutoScroll cancels only the last one, so it should be
     * called once per controller.
     */
    public IntroPagerController startAutoScroll(){
        // new Handler() binds to the calling thread's Looper, so this method has to run on a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
                // With pageCount 3 the selected items go 0, 1, 2, 0, 1, and so on; the first tick
                // selects item 0, the page already shown.
                if (currentPage == pageCount) {
                    currentPage = 0;
                }
                pager.setCurrentItem(currentPage++, true);
            }
        };

        swipeTimer = new Timer();
        // The first run comes after 1000 ms, then each later run 7000 ms after the previous one.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on the timer thread; once a touch clears the flag, the timer keeps
                // firing but posts nothing.
                if (autoScroll) {
                    handler.post(runnable);
                }
            }
        }, 1000, 7000);
        return this;
    }

    /** Ends the automatic scrolling and its timer thread, for when the screen is destroyed. */
    public void stopAutoScroll() {
        if (swipeTimer != null)
            swipeTimer.cancel();
    }

    public ViewPager getPager(){
        return pager;
    }
}
