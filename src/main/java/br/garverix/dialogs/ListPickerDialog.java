/*
 * Shows single-choice list dialogs for registration and profile screens and reports the tapped
 * entry back to the activity passed in as the context. Each show* method rebuilds the dialog
 * around one shared inflated list view through initDialog(). It then fills an adapter, sets a
 * click handler and creates the dialog without showing it, so show() must come after one of them.
 * The click handler picks the receiving activity by matching substrings of the context's class
 * name and casts the context to that activity. Some lists insert fixed header names as separators.
 */
package br.garverix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.garverix.R;
import br.garverix.adapters.SnippetListAdapter;
import br.garverix.atividades.Cadastro;
import br.garverix.atividades.DadosPessoais;
import br.garverix.atividades.DadosVeiculo;
import br.garverix.atividades.Localizacao;
import br.garverix.localizacao.Destino;
import br.garverix.localizacao.Estado;
import br.garverix.modelos.Carroceria;
import br.garverix.modelos.TipoVeiculo;

import java.util.ArrayList;
import java.util.List;

public class ListPickerDialog {

    private Context context;
    private SnippetListAdapter adapter;
    private AlertDialog.Builder builder;
    /**
     * Stays null until a show* method creates it, so show() needs one of those calls first.
     */
    private AlertDialog dialog = null;
    private ListView listView;
    private View view;

    public ListPickerDialog(Context context) {

        // Inflated once and reused by every list. initDialog() detaches it from the previous
        // dialog before attaching it again.
        view = LayoutInflater.from(context).inflate(R.layout.list_paises, null);
        this.context = context;
    }

    /**
     * Generic list with no separators. Rows display each item's toString(), and a tap passes its
     * position, that text and the dialog title to the activity.
     */
    public <T> void showListDialog(final String title, final List<T> items) {

        initDialog(title);

        ArrayAdapter<T> adapter = new ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, items);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The receiving activity is chosen by matching part of the context's class name.
                // If no branch matches, the tap does nothing and the dialog stays open.
                if (context.getClass().getName().contains("Cadastro")) {

                    ((Cadastro) context).selecionarItem(position, items.get(position).toString(), title);

                    // Only a list titled "Estado" also makes Cadastro rebuild its city field after
                    // the selection.
                    if (title.equals("Estado")) {
                        ((Cadastro) context).configurarCidade();
                    }

                    dialog.dismiss();
                } else if (context.getClass().getName().contains("DadosPessoais")) {

                    ((DadosPessoais) context).onEstadoSelected(position, items.get(position).toString(), title);
                    ((DadosPessoais) context).setupCityField();

                    dialog.dismiss();
                } else if (context.getClass().getName().contains("DadosVeiculo")) {

                    ((DadosVeiculo) context).onListItemChosen(position, items.get(position).toString(), title);
                    dialog.dismiss();
                }
            }
        });

        // Cancelling dismisses the dialog without reporting any selection.
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        // The dialog is only created here. The caller shows it with show().
        dialog = builder.create();
    }

    /**
     * Lists states for the Localizacao screen and passes the chosen state's name and abbreviation
     * back.
     */
    public void showLocationList(final String title, final List<Estado> items) {

        initDialog(title);

        adapter = new SnippetListAdapter(context);

        // Entries named "Estados" or "Países" become separators, and everything else becomes a
        // selectable row.
        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).toString().equals("Estados")) {
                adapter.addSeparator(items.get(i).toString());
            } else if (items.get(i).toString().equals("Países")) {
                adapter.addSeparator(items.get(i).toString());
            } else {
                adapter.addItem(items.get(i).toString());
            }
        }

        listView.setAdapter(adapter);
        // Separators and items are added in the same order as items, so an adapter position points
        // straight at the matching Estado, header rows included.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (context.getClass().getName().contains("Localizacao")) {

                    ((Localizacao) context).selecionarItem(position, items.get(position).getNome(), title, items.get(position).getSigla());
                    ((Localizacao) context).configurarCidades();

                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        dialog = builder.create();
    }

    /**
     * Lists destinations grouped by the headers "Regiões", "Estados" and "Países". Only
     * Localizacao receives the choice.
     */
    public void showRegionList(final String title, final ArrayList<Destino> items) {

        initDialog(title);

        adapter = new SnippetListAdapter(context);

        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).getNome().equals("Regiões")) {
                adapter.addSeparator(items.get(i).getNome());
            } else if (items.get(i).getNome().equals("Estados")) {
                adapter.addSeparator(items.get(i).getNome());
            } else if (items.get(i).getNome().equals("Países")) {
                adapter.addSeparator(items.get(i).getNome());
            } else {
                adapter.addItem(items.get(i).getNome());
            }
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Unlike showLocationList(), no abbreviation is sent: the fourth argument is null
                // and the text comes from toString().
                if (context.getClass().getName().contains("Localizacao")) {

                    ((Localizacao) context).selecionarItem(position, items.get(position).toString(), title, null);

                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        dialog = builder.create();
    }

    /**
     * Vehicle types are grouped under the weight headers "Pesados", "Médios" and "Leves". Every
     * other name becomes a row.
     */
    public void showVehicleTypeList(final String title, final ArrayList<TipoVeiculo> items) {

        initDialog(title);

        adapter = new SnippetListAdapter(context);

        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).getNome().equals("Pesados")) {
                adapter.addSeparator(items.get(i).getNome());
            } else if (items.get(i).getNome().equals("Médios")) {
                adapter.addSeparator(items.get(i).getNome());
            } else if (items.get(i).getNome().equals("Leves")) {
                adapter.addSeparator(items.get(i).getNome());
            } else {
                adapter.addItem(items.get(i).getNome());
            }
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Registration and vehicle-data screens are the only receivers for this list. A
                // tap from any other context is ignored.
                if (context.getClass().getName().contains("Cadastro")) {

                    ((Cadastro) context).selecionarItem(position, items.get(position).toString(), title);

                    dialog.dismiss();
                } else if (context.getClass().getName().contains("DadosVeiculo")) {

                    ((DadosVeiculo) context).onListItemChosen(position, items.get(position).toString(), title);
                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        dialog = builder.create();
    }

    /**
     * Body types (Carroceria) are grouped under the headers "Aberta", "Fechada" and "Especial".
     * Taps are routed the same way as in showVehicleTypeList().
     */
    public void showStatusList(final String title, final ArrayList<Carroceria> items) {

        initDialog(title);

        adapter = new SnippetListAdapter(context);

        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).getNome().equals("Aberta")) {
                adapter.addSeparator(items.get(i).getNome());
            } else if (items.get(i).getNome().equals("Fechada")) {
                adapter.addSeparator(items.get(i).getNome());
            } else if (items.get(i).getNome().equals("Especial")) {
                adapter.addSeparator(items.get(i).getNome());
            } else {
                adapter.addItem(items.get(i).getNome());
            }
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (context.getClass().getName().contains("Cadastro")) {

                    ((Cadastro) context).selecionarItem(position, items.get(position).toString(), title);

                    dialog.dismiss();
                } else if (context.getClass().getName().contains("DadosVeiculo")) {

                    ((DadosVeiculo) context).onListItemChosen(position, items.get(position).toString(), title);
                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        dialog = builder.create();
    }

    /**
     * This makes a fresh builder for every list but reuses the same view and ListView, so each
     * call replaces the previous adapter and click listener. The view is taken out of an earlier
     * dialog first, as a view can have one parent only.
     */
    private void initDialog(String title) {

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle(title);

        // Each lookup returns the same ListView inside the shared view, so the adapter and
        // listener set afterwards replace the ones from the previous list.
        listView = (ListView) view.findViewById(R.id.lvPaises);
    }

    public void show() {

        dialog.show();
    }
}
