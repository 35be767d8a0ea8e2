/*
 * Wraps SharedPreferences for the app. String values go to one private file, and a Gson-serialized
 * Filtro goes to another under the key "filter". Every instance opens the same files through the
 * context it is given.
 */
package br.garverix.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import br.garverix.construtores.Filtro;

import com.google.gson.Gson;

public class PreferenceStore {

    Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    /**
     * commit writes synchronously, and any exception is swallowed, so a failed write is silent.
     */
    public void putValue(String key, String value){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("MY_SHARED_PREF_FRETES", Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e){
        }
    }

    /**
     * Returns "" for a missing key or when reading throws.
     */
    public String getValue(String key){
        String returnValue = "";
        try{
            SharedPreferences prefs = context.getSharedPreferences("MY_SHARED_PREF_FRETES", Context.MODE_PRIVATE);
            returnValue = prefs.getString(key, "");
        } catch (Exception e){
        }
        return returnValue;
    }

    public void saveFiltro(Filtro filtro) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MY_SHARED_PREF_FILTER",Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(filtro);
        editor.putString("filter", json);
        editor.commit();
    }

    /**
     * With nothing saved the JSON is "", for which Gson returns null, so callers must handle a
     * null Filtro.
     */
    public Filtro loadFiltro() {
        SharedPreferences sharedPrefs = context.getSharedPreferences("MY_SHARED_PREF_FILTER", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPrefs.getString("filter", "");
        return gson.fromJson(json, Filtro.class);
    }
}
