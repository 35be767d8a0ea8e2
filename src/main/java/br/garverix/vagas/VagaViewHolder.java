/*
 * Holds the views of one vacancy row and opens AgregamentoVagaDetalhes for the tapped row. It
 * looks up the offer id, by adapter position, in the same list the adapter displays.
 */
package br.garverix.vagas;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.atividades.AgregamentoVagaDetalhes;
import br.garverix.construtores.VagaList;

import java.util.ArrayList;

public class VagaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView cidadeEstado;
    public TextView descricao;
    public TextView views;
    public ImageView logoEmpresa;
    public TextView dataHora;
    public TextView quantidadeConcorre;
    public TextView veiculo;
    public TextView carroceria;

    /**
     * Same list object the caller passes in, not a copy; rows are matched to it by adapter
     * position, so it must stay in step with the adapter's data.
     */
    private ArrayList<VagaList> vagas;
    private Activity activity;

    public VagaViewHolder(Activity activity, View v, ArrayList<VagaList> vagaList) {
        super(v);
        // The whole row is clickable and handled by onClick below.
        v.setOnClickListener(this);
        this.vagas = vagaList;
        this.activity = activity;
        cidadeEstado = (TextView) v.findViewById(R.id.cidadeestado);
        descricao = (TextView) v.findViewById(R.id.description);
        views = (TextView) v.findViewById(R.id.views);
        logoEmpresa = (ImageView) v.findViewById(R.id.logoempresa);
        dataHora = (TextView) v.findViewById(R.id.datahora);
        quantidadeConcorre = (TextView) v.findViewById(R.id.quantidadeconcorre);
        veiculo = (TextView) v.findViewById(R.id.veiculo);
        carroceria = (TextView) v.findViewById(R.id.carroceria);
    }

    @Override
    public void onClick(View view) {

        // getAdapterPosition() is negative while the list is being refreshed or the row removed.
        if(getAdapterPosition() >= 0 && vagas.get(getAdapterPosition()).getIdoferta()!=null) {
            // Rows without an offer id are ignored; otherwise the id is passed as the "idoferta"
            // extra.
            Intent i = new Intent(activity, AgregamentoVagaDetalhes.class);
            i.putExtra("idoferta", vagas.get(getAdapterPosition()).getIdoferta());
            activity.startActivity(i);
        }

    }
}
