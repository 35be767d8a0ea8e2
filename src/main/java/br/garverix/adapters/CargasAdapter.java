/*
 * Feeds a RecyclerView of freight loads from a list where a null entry marks the tail placeholder.
 * That entry is shown as a spinner, or as a retry footer after showFooterError; entries flagged as
 * banners get a web view and the rest get a card. A scroll listener set up in the constructor
 * calls the load-more callback once the last visible row is within three rows of the end, then
 * stays quiet until finishLoading or appendCargas clears the loading flag. appendCargas swaps the
 * placeholder for the new page in the Fretes list. Clicking a card marks it read in the preference
 * store and opens its details screen.
 */
package br.garverix.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.atividades.Cargas;
import br.garverix.atividades.fretedetalhes.ActivityFreteDetalhes;
import br.garverix.configuracoes.RoundedTransformation;
import br.garverix.construtores.CargasList;
import br.garverix.construtores.Fretes;
import br.garverix.interfaces.Callback2;
import br.garverix.preferences.PreferenceStore;
import br.garverix.web.WebViewLoader;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CargasAdapter extends RecyclerView.Adapter {

    private Cargas cargas;
    private ArrayList<CargasList> items;
    private Fretes fretes;

    private CoordinatorLayout coordinator;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder, so the four values must stay distinct.
     */
    private final int TYPE_CARD = 1;
    private final int TYPE_PROGRESS = 0;
    private final int TYPE_FOOTER = 2;
    private final int TYPE_BANNER = 3;
    /**
     * Set when a load-more request fires and cleared only by finishLoading, so the callback runs
     * once per page however far the list scrolls in the meantime.
     */
    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    /**
     * How close to the end, in rows, the last visible row may come before more is requested.
     */
    private int loadThreshold = 3;
    /**
     * When true, a null tail entry is drawn as the retry footer instead of the spinner;
     * showFooterError sets it and appendCargas clears it.
     */
    private boolean footerError = false;

    private PreferenceStore readStore;

    //Holders
    private CardViewHolder cardHolder;
    /**
     * These fields, like cardHolder, keep whichever holder of their type was bound last and are
     * overwritten on every bind; bindFooter's click listener reads footerHolder from here.
     */
    private ProgressViewHolder progressHolder;
    private FooterViewHolder footerHolder;
    private BannerViewHolder bannerHolder;

    /**
     * Called from the scroll listener when the end is near. When it is null the loading flag is
     * still set, so nothing triggers again until finishLoading runs.
     */
    private Callback2 loadMoreListener;

    public CargasAdapter(final Cargas cargas, Fretes fretes, ArrayList<CargasList> items, final RecyclerView recyclerView, CoordinatorLayout coordinator) {
        this.cargas = cargas;
        this.fretes = fretes;
        this.items = items;
        this.coordinator = coordinator;

        // Read by updateReadState to decide which cards show the read marker.
        readStore = new PreferenceStore(cargas);

        // Only a LinearLayoutManager supplies findLastVisibleItemPosition, so other layout
        // managers get no load-more listener at all.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // A filtered search builds a new adapter on the same list; the old adapter's listener goes.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Worked case: with 20 rows and the last visible row at position 17, 20 <= 17
                    // + 3 holds, so the callback runs and loading is set; at position 16 it keeps
                    // waiting.
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + loadThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.execute();
                        }
                        loading = true;
                    }
                }
            });
        }

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, which RecyclerView took from getItemViewType
        // when it created the holder.
        switch (holder.getItemViewType()) {
            case TYPE_CARD:
                bindCard(holder, position);
                break;
            case TYPE_PROGRESS:
                bindProgress(holder);
                break;
            case TYPE_FOOTER:
                bindFooter(holder);
                break;
            case TYPE_BANNER:
                bindBanner(holder);
        }
    }

    private void bindBanner(RecyclerView.ViewHolder holder) {
        // Only makes the container visible; the web content was loaded once, when the holder was
        // created.
        bannerHolder = (BannerViewHolder) holder;
        bannerHolder.container.setVisibility(View.VISIBLE);
    }

    private void bindFooter(RecyclerView.ViewHolder holder) {
        footerHolder = (FooterViewHolder) holder;
        // The listener is replaced on every bind and hands the footer's rotating image to the
        // activity's reload animation.
        footerHolder.errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargas.startReloadAnimation(footerHolder.rotateView);
            }
        });
    }

    private void bindProgress(RecyclerView.ViewHolder holder) {
        progressHolder = (ProgressViewHolder) holder;
        progressHolder.progressBar.setIndeterminate(true);
    }

    public void bindCard(RecyclerView.ViewHolder holder, final int position) {
        cardHolder = (CardViewHolder) holder;
        // The position indexes items directly; getItemViewType sends only non-null, non-banner
        // entries here.
        CargasList carga = items.get(position);
        cardHolder.origin.setText(carga.getOrigem());
        cardHolder.destination.setText(carga.getDestino());
        cardHolder.cargo.setText(carga.getCarga());
        cardHolder.timer.setText(carga.getTempo());
        // The distance row is hidden when the trimmed text is just the unit or a zero distance,
        // such as "0km" or " km ".
        if (carga.getKm().trim().equals("0km") || carga.getKm().trim().equals("km"))
            cardHolder.kmLayout.setVisibility(View.GONE);
        else {
            cardHolder.kmLayout.setVisibility(View.VISIBLE);
            cardHolder.km.setText(carga.getKm());
        }
        cardHolder.price.setText(carga.getPreco());

        updateReadState(cardHolder, carga);

        // The logo URL is the Fretes base path followed by the item's image name; Picasso loads it
        // asynchronously into a 180x90 center crop with rounded corners.
        Picasso.with(cargas).load(fretes.getCaminho() + carga.getImagem()).resize(180, 90).centerCrop().transform(new RoundedTransformation(10, 0)).into(cardHolder.logo);
    }

    public void updateReadState(CardViewHolder holder, CargasList carga) {
        // Any stored value other than "read" hides the marker. The click handler only writes the
        // store, so the marker changes on the next bind, for example after refresh.
        if (readStore.getValue(carga.getId()).equals("read")) {
            holder.readIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.readIndicator.setVisibility(View.GONE);
        }
    }

    public void appendCargas(ArrayList<CargasList> append) {
        // Drops the tail entry, expected to be the null placeholder, and reports its removal at
        // the old last index, which equals the new size. Example: with 21 entries and the
        // placeholder at 20, removal leaves size 20, so position 20 is removed; adding 10 gives 30
        // and an insert of 10 rows at 20.
        fretes.getCargasList().remove(fretes.getCargasList().size() - 1);
        notifyItemRemoved(fretes.getCargasList().size());
        fretes.getCargasList().addAll(append);
        // Reports the whole appended range, from where the placeholder stood.
        notifyItemRangeInserted(fretes.getCargasList().size() - append.size(), append.size());
        // Reopens the scroll trigger and sends a later null tail back to the spinner type.
        finishLoading();
        footerError = false;
    }

    public void refresh() {
        // Rebinds every row, which is also how read markers written by card clicks become visible.
        notifyDataSetChanged();
    }

    public void finishLoading() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // Counts the null placeholder and banner entries too, so adapter positions match list
        // indexes one to one.
        return items.size();
    }

    public void setOnLoadMoreListener(Callback2 listener) {
        loadMoreListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: the null checks come first, so getIsBanner is only called on a real item.
        // The banner flag must be exactly the string "true".
        CargasList item = items.get(position);
        return items.get(position) == null && !footerError ? TYPE_PROGRESS :
                items.get(position) == null && footerError ? TYPE_FOOTER :
                        item.getIsBanner().equals("true") ? TYPE_BANNER :
                                TYPE_CARD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type none of the branches below recognise.
        RecyclerView.ViewHolder vh = null;

        if (viewType == TYPE_CARD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_frete, parent, false);
            vh = new CardViewHolder(v, cargas, fretes, coordinator);
        } else if (viewType == TYPE_PROGRESS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_rc, parent, false);
            vh = new ProgressViewHolder(v, (ProgressBar) v.findViewById(R.id.progressBar1));
        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_item, parent, false);
            vh = new FooterViewHolder(v, (LinearLayout) v.findViewById(R.id.carregarMaisError), (ImageView) v.findViewById(R.id.rotate_Teste));
        } else if (viewType == TYPE_BANNER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_webview_fretes, parent, false);
            vh = new BannerViewHolder(v, cargas, fretes);
        }

        return vh;
    }

    public void showFooterError() {
        // Only flags the error when the tail is a placeholder, then rebinds that row as the footer.
        // Throws on an empty list.
        if (items.get(items.size() - 1) == null) {
            footerError = true;
            notifyItemChanged(items.size() - 1);
        }
    }

    /**
     * Static, so it holds no adapter reference; it keeps the Fretes list itself so a click can
     * turn the adapter position into an item id.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        private ArrayList<CargasList> items;
        private Activity cargas;
        private Fretes fretes;
        CardView card;
        TextView timer;
        LinearLayout kmLayout;
        TextView km;
        ImageView logo;
        TextView price, origin, destination, cargo, readIndicator;
        CoordinatorLayout coordinator;
        private PreferenceStore readStore;

        public CardViewHolder(View v, final Activity cargas, final Fretes fretes, CoordinatorLayout coordinator) {
            super(v);
            this.cargas = cargas;
            this.items = fretes.getCargasList();
            this.fretes = fretes;

            readStore = new PreferenceStore(cargas);

            card = (CardView) v.findViewById(R.id.listCargasItem);
            timer = (TextView) v.findViewById(R.id.tvTimer);
            kmLayout = (LinearLayout) v.findViewById(R.id.llKm);
            km = (TextView) v.findViewById(R.id.tvKm);
            logo = (ImageView) v.findViewById(R.id.ivEmpresa);
            price = (TextView) v.findViewById(R.id.tvPreco);
            origin = (TextView) v.findViewById(R.id.tvOrigem);
            destination = (TextView) v.findViewById(R.id.tvDestino);
            cargo = (TextView) v.findViewById(R.id.tvCarga);
            readIndicator = (TextView) v.findViewById(R.id.tvLido);

            this.coordinator = coordinator;

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is negative (RecyclerView.NO_POSITION) when the row was
                    // removed or its position is pending, so such clicks are ignored.
                    if (getAdapterPosition() >= 0) {
                        // The item is marked read before its details screen opens, with the id
                        // passed under the extra key "tokenFrete".
                        readStore.putValue(items.get(getAdapterPosition()).getId(), "read");
                        Intent i = new Intent(cargas, ActivityFreteDetalhes.class);
                        i.putExtra("tokenFrete", items.get(getAdapterPosition()).getId());
                        cargas.startActivity(i);
                        // Replaces the default activity transition with the fade animations.
                        cargas.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            });
        }


    }

    /**
     * Holds the retry layout that bindFooter makes clickable and the image passed to the reload
     * animation.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        LinearLayout errorLayout;
        ImageView rotateView;

        public FooterViewHolder(View v, LinearLayout errorLayout, ImageView rotateView) {
            super(v);
            this.errorLayout = errorLayout;
            this.rotateView = rotateView;
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v, ProgressBar pb) {
            super(v);
            progressBar = pb;
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        WebView webView;
        LinearLayout container;

        public BannerViewHolder(View v, Activity target, Fretes fretes) {
            super(v);
            webView = (WebView) v.findViewById(R.id.wvTeste);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBarWebView);
            container = (LinearLayout) v.findViewById(R.id.llBannerAdServer);
            // Loading happens here, once per holder; the web view that getWebView returns replaces
            // the field.
            WebViewLoader bannerWebViewLoader = new WebViewLoader(target, webView, fretes, progressBar);
            webView = bannerWebViewLoader.load().getWebView();
        }
    }
}
