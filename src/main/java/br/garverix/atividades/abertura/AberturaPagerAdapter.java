/*
 * Inflates the slide layouts on demand for a ViewPager. Each page object is the inflated root view
 * itself, so isViewFromObject is an identity check and destroyItem only detaches that view.
 */
package br.garverix.atividades.abertura;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page per slide layout. Each page's root gets its position as tag, which
 * IntroPagerController's page transformer parses.
 */
public class AberturaPagerAdapter extends PagerAdapter {

    private Activity activity;
    private int[] layouts;

    public AberturaPagerAdapter(Activity activity, int[] layouts) {
        this.activity = activity;
        this.layouts = layouts;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(activity).inflate(layouts[position], container, false);
        // The tag is the position as a decimal string, not the layout id; e.g. the third layout
        // gets "2".
        view.setTag(String.valueOf(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
