package br.garverix.configuracoes;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager da lista de fretes (o CargasAdapter so liga o "carregar mais" para um
 * LinearLayoutManager).
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Behaves exactly like LinearLayoutManager; only its type is relied on.
     */
    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
