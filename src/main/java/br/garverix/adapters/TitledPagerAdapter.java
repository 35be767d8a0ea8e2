package br.garverix.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.q;

import java.util.ArrayList;
import java.util.List;

import br.garverix.interfaces.StringCallback;

public class TitledPagerAdapter extends q {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    private String subtitle;

    public TitledPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }

    @Override
    public int a(Object object) {
        // Each page that implements StringCallback is given the current subtitle whenever the
        // pager asks for item positions.
        if (object instanceof StringCallback) {
            ((StringCallback) object).onResult(subtitle);
        }
        return super.a(object);
    }

    public void onResult(String result) {
        subtitle = result;
        // Makes the pager recheck its pages, which is what delivers the new subtitle through the
        // position check above.
        c();
    }
}
