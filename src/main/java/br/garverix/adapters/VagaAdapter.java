/*
 * Shows job openings as layout_vaga rows with a single view type, building each VagaViewHolder
 * from the activity and the same list it binds from. Binding copies the entry's text fields and
 * loads the company logo through Picasso, resized to 180x90, center cropped and rounded.
 */
package br.garverix.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.garverix.R;
import br.garverix.configuracoes.RoundedTransformation;
import br.garverix.construtores.VagaList;
import br.garverix.vagas.VagaViewHolder;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VagaAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<VagaList> vagas;

    public VagaAdapter(Activity activity, ArrayList<VagaList> vagas) {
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

    public VagaViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.layout_vaga, parent, false);
        // The holder receives the list this adapter reads from.
        return new VagaViewHolder(activity, v, vagas);
    }

    public void bindHolder(VagaViewHolder holder, int position) {
        // A null list or a null entry skips binding entirely, so a recycled row keeps the text and
        // logo of its previous item.
        if (vagas != null) {
            VagaList vaga = vagas.get(position);
            if(vaga != null){
                holder.cidadeEstado.setText(vaga.getCidadeestado());
                holder.descricao.setText(vaga.getDescription());
                holder.views.setText(vaga.getViews());
                holder.quantidadeConcorre.setText(vaga.getConcorrendo());
                holder.dataHora.setText(vaga.getDatahora());
                holder.veiculo.setText(vaga.getVeiculo());
                holder.carroceria.setText(vaga.getCarroceria());
                // The load is asynchronous, so the image view shows the logo only once Picasso
                // finishes.
                Picasso.with(activity.getApplicationContext()).load(vaga.getLogoempresa()).resize(180, 90).centerCrop().transform(new RoundedTransformation(10, 0)).into(holder.logoEmpresa);
            }
        }
    }

}
