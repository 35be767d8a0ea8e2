/*
 * Backs a fragment ViewPager with pages and titles added in pairs, and passes a subtitle to any
 * page that implements StringCallback. onResult stores the text and calls notifyDataSetChanged,
 * which makes the pager ask getItemPosition about each page; that is where the subtitle is
 * delivered.
 */
package br.garverix.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import br.garverix.interfaces.StringCallback;

public class TitledPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    private String subtitle;

    public TitledPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof StringCallback) {
            ((StringCallback) object).onResult(subtitle);
        }
        // The inherited answer is kept, so this pass does not move or recreate pages.
        return super.getItemPosition(object);
    }

    public void onResult(String result) {
        subtitle = result;
        notifyDataSetChanged();
    }
}
