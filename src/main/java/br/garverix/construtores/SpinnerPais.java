package br.garverix.construtores;

import android.app.Activity;

import br.garverix.R;
import br.garverix.adapters.SpinnerPaisAdapter;

import java.util.ArrayList;

/**
 * Serves two roles: built with an Activity it produces the country list and adapter, built with
 * text, dialing code and image it is one list entry.
 */
public class SpinnerPais {
    ArrayList<SpinnerPais> list = new ArrayList<>();
    Activity activity;

    String text;
    String DDD;
    Integer imageId;

    public SpinnerPais(Activity activity) {
        this.activity = activity;
    }

    public SpinnerPais(String text, String DDD, Integer imageId) {
        this.text = text;
        this.DDD = DDD;
        this.imageId = imageId;
    }

    /**
     * Each call appends both entries again to the same list, so a second call returns four items,
     * with Brasil and Argentina twice.
     */
    public ArrayList<SpinnerPais> getList() {
        list.add(new SpinnerPais("Brasil", "+55", R.drawable.brasil));
        list.add(new SpinnerPais("Argentina", "+54", R.drawable.argentina));
        return list;
    }

    /**
     * Only valid on an instance made with the Activity constructor; otherwise activity is null
     * when passed to the adapter.
     */
    public SpinnerPaisAdapter getAdapterPais(){
        return new SpinnerPaisAdapter(activity, R.layout.spinner_layout_pais, R.id.tvNomePais, getList());
    }

    public String getDDD() {
        return DDD;
    }

    public String getText() {
        return text;
    }

    public Integer getImageId() {
        return imageId;
    }
}
