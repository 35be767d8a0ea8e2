/*
 * Supplies country rows for spinners and builds the adapter that shows them. An instance has one
 * of two roles, fixed by which constructor made it: with an Activity it builds an adapter, and
 * with text, dialing code and image id it is one row. getAdapterPais hands the two-row list from
 * getList to SpinnerPaisAdapter. The static getPhoneList returns a longer list that starts with a
 * prompt row.
 */
package br.garverix.construtores;

import android.app.Activity;

import br.garverix.R;
import br.garverix.adapters.SpinnerPaisAdapter;

import java.util.ArrayList;

public class SpinnerPais {
    /**
     * Replaced on each getList call, so a list returned earlier is not changed by a later call.
     */
    ArrayList<SpinnerPais> list = new ArrayList<>();
    Activity activity;

    String text;
    String DDD;
    Integer imageId;

    /**
     * This constructor leaves text, DDD and imageId null, so its getters are useful only on row
     * instances.
     */
    public SpinnerPais(Activity activity) {
        this.activity = activity;
    }

    /**
     * Leaves activity null, so getAdapterPais on a row instance passes a null activity to the
     * adapter.
     */
    public SpinnerPais(String text, String DDD, Integer imageId) {
        this.text = text;
        this.DDD = DDD;
        this.imageId = imageId;
    }

    /** The countries of a phone number, with their dialing code and flag, after the prompt row. */
    public static ArrayList<SpinnerPais> getPhoneList() {
        ArrayList<SpinnerPais> paises = new ArrayList<SpinnerPais>();
        // The prompt row has null DDD and imageId, so code reading the selected row at index 0
        // gets nulls from getDDD and getImageId.
        paises.add(new SpinnerPais("Selecione seu país", null, null));
        paises.add(new SpinnerPais("Argentina", "+54", R.drawable.arg));
        paises.add(new SpinnerPais("Bolívia", "+591", R.drawable.bol));
        paises.add(new SpinnerPais("Brasil", "+55", R.drawable.bra));
        paises.add(new SpinnerPais("Chile", "+56", R.drawable.chi));
        paises.add(new SpinnerPais("Colômbia", "+57", R.drawable.col));
        paises.add(new SpinnerPais("Equador", "+593", R.drawable.equ));
        paises.add(new SpinnerPais("Guiana Francesa", "+594", R.drawable.guf));
        paises.add(new SpinnerPais("Guiana", "+592", R.drawable.gui));
        paises.add(new SpinnerPais("Paraguai", "+595", R.drawable.par));
        paises.add(new SpinnerPais("Peru", "+51", R.drawable.per));
        paises.add(new SpinnerPais("Suriname", "+597", R.drawable.sur));
        paises.add(new SpinnerPais("Uruguai", "+598", R.drawable.uru));
        paises.add(new SpinnerPais("Venezuela", "+58", R.drawable.ven));
        return paises;
    }

    /**
     * Each call starts a new list with both entries, so a second call still returns two items.
     */
    public ArrayList<SpinnerPais> getList() {
        list = new ArrayList<>();
        // These rows use the brasil and argentina drawables, not the bra and arg drawables used by
        // getPhoneList.
        list.add(new SpinnerPais("Brasil", "+55", R.drawable.brasil));
        list.add(new SpinnerPais("Argentina", "+54", R.drawable.argentina));
        return list;
    }

    public SpinnerPaisAdapter getAdapterPais(){
        // Each call builds a new adapter over a freshly built list, using the spinner_layout_pais
        // layout with tvNomePais as its text view.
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
