/*
 * Shows job openings as rows of layout_vagas_concorridas with a single view type, building each
 * VagaViewHolder from the activity and the same list it binds from.
 */
package br.garverix.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.garverix.R;
import br.garverix.construtores.VagaList;
import br.garverix.vagas.VagaViewHolder;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ConcorridasAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<VagaList> vagas;

    public ConcorridasAdapter(Activity activity, ArrayList<VagaList> vagas) {
        this.activity = activity;
        this.vagas = vagas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VagaViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return vagas.size();
    }

    /**
     * Inflates with the activity rather than the parent's context and gives the holder the shared
     * list.
     */
    public VagaViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.layout_vagas_concorridas, parent, false);
        return new VagaViewHolder(activity, v, vagas);
    }

    /**
     * Copies each text field as given, with no null check on the entry, and loads the company logo
     * through Picasso with the application context at its original size.
     */
    public void bindHolder(VagaViewHolder holder, int position) {
        VagaList vaga = vagas.get(position);
        holder.cidadeEstado.setText(vaga.getCidadeestado());
        holder.descricao.setText(vaga.getDescription());
        holder.views.setText(vaga.getViews());
        holder.quantidadeConcorre.setText(vaga.getConcorrendo());
        holder.dataHora.setText(vaga.getDatahora());
        holder.veiculo.setText(vaga.getVeiculo());
        holder.carroceria.setText(vaga.getCarroceria());
        Picasso.with(activity.getApplicationContext()).load(vaga.getLogoempresa()).into(holder.logoEmpresa);
    }

}
