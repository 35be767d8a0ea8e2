/*
 * Lists companies that match a filter, in a paged list of card rows, fetched by CompaniesTask and
 * narrowed through a FiltroEmpresasDialog. onCreate reads location, city code and token from the
 * intent and seeds the filter. It then either calls reload or, when the location is the text
 * "null", opens the filter instead. Results come back through showResults, which clears the rows
 * after a reload, appends each page, rewrites the header and swaps list footers; scrolling to the
 * end calls loadMore for the next page. The reset and loading flags and offset are shared by these
 * methods and decide whether a page replaces or extends the list and whether another page may be
 * requested.
 */
package br.garverix.atividades;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.configuracoes.RoundedTransformation;
import br.garverix.dialogs.EmpresasDialogs;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.CompaniesTask;
import br.garverix.vagas.VagaViews;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Empresas extends AppCompatActivity {

	@BindView(R.id.tvTitulo)
	TextView tvTitulo;

	@BindView(R.id.tvDescricao)
	TextView tvDescricao;

	@BindView(R.id.llFiltroTop)
	LinearLayout llFiltroTop;

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	private ListView listView;

	private String location;

	private String cityCode;

	private SimpleAdapter adapter;

	private ArrayList<HashMap<String, String>> items;

	/**
	 * Result offset sent to the task: 0 after reload, raised by 10 on each loadMore.
	 */
	private int offset;

	private ProgressDialog progressDialog;

	private String token;

	private CompaniesTask searchTask;

	private int pageSize;

	private View sizeFooter;

	private View footerLayout;

	private View cleanFooter;

	private EmpresasDialogs.FiltroEmpresasDialog filter;

	private InputMethodManager inputMethodManager;

	/**
	 * Total count as text from the task. updateHeader parses it with Integer.parseInt, so it must
	 * stay numeric, which is why it falls back to "0".
	 */
	private String resultCount;

	/**
	 * When true, the next showResults clears the rows before appending, so a reload replaces the
	 * list rather than extending it.
	 */
	private boolean reset = true;

	/**
	 * Blocks the scroll listener from requesting pages. It starts true so nothing loads before the
	 * first result, turns false only after a non-empty page, and turns true again once a page
	 * comes back empty, which stops further paging.
	 */
	private boolean loading;

	/**
	 * Keeps per-company read flags, keyed by company id.
	 */
	private PreferenceStore readStore;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empresa_listagem);
		ButterKnife.bind(this);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.pageSize = 80;
		this.resultCount = "0";
		this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		Intent intent = getIntent();
		this.location = intent.getStringExtra("localizacao");
		this.cityCode = intent.getStringExtra("codcidade");
		this.token = intent.getStringExtra("token");

		this.readStore = new PreferenceStore(getApplicationContext());

		this.offset = 0;
		this.items = new ArrayList<HashMap<String, String>>();
		// Three interchangeable footers: sizeFooter when a fresh search finds nothing,
		// footerLayout while more pages may come, and cleanFooter once a later page comes back
		// empty.
		this.sizeFooter = View.inflate(this, R.layout.list_footer_empresas_size, null);
		this.footerLayout = View.inflate(this, R.layout.list_footer_empresas, null);
		this.cleanFooter = View.inflate(this, R.layout.list_footer_clean, null);
		footerLayout.findViewById(R.id.footer_layout).setVisibility(View.VISIBLE);
		this.loading = true;

		String[] from = { "empresaEmpresas", "setorEmpresas", "estadoEmpresas", "ivEmpresa" };
		int[] to = { R.id.empresaEmpresas, R.id.setorEmpresas, R.id.estadoEmpresas, R.id.ivEmpresa };

		adapter = new SimpleAdapter(this, items, R.layout.card_empresa, from, to) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Every row map must hold all five keys; a missing key throws NullPointerException
				// here because of trim().
				String empresaId = ((HashMap<String, String>) adapter.getItem(position)).get("idEmpresas").trim();
				String empresaNome = ((HashMap<String, String>) adapter.getItem(position)).get("empresaEmpresas").trim();
				String empresaSetor = ((HashMap<String, String>) adapter.getItem(position)).get("setorEmpresas").trim();
				String empresaEstado = ((HashMap<String, String>) adapter.getItem(position)).get("estadoEmpresas").trim();
				String empresaImagem = ((HashMap<String, String>) adapter.getItem(position)).get("ivEmpresa").trim();

				VagaViews viewsHolder;

				// View reuse: a new row looks up its views once and caches them in a VagaViews
				// tag, and recycled rows read them back from the tag.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.card_empresa, null);
					viewsHolder = new VagaViews();
					viewsHolder.descricao = (TextView) convertView.findViewById(R.id.empresaEmpresas);
					viewsHolder.container = (LinearLayout) convertView.findViewById(R.id.tvLido);
					viewsHolder.cidadeEstado = (TextView) convertView.findViewById(R.id.setorEmpresas);
					viewsHolder.views = (TextView) convertView.findViewById(R.id.estadoEmpresas);
					viewsHolder.logo = (ImageView) convertView.findViewById(R.id.ivEmpresa);
					convertView.setTag(viewsHolder);
				} else {
					viewsHolder = (VagaViews) convertView.getTag();
				}

				viewsHolder.descricao.setText(empresaNome);
				viewsHolder.cidadeEstado.setText(empresaSetor);
				viewsHolder.views.setText(empresaEstado);

				// companies already opened by the user are flagged as read
				if (readStore.getValue(empresaId).equals("read")) {
					viewsHolder.container.setVisibility(View.VISIBLE);
				} else {
					viewsHolder.container.setVisibility(View.GONE);
				}

				// The logo loads asynchronously into the cached ImageView and is resized and
				// cropped before the rounded transformation is applied.
				Picasso.with(Empresas.this.getApplicationContext())
						.load(empresaImagem)
						.resize(180, 90)
						.centerCrop()
						.transform(new RoundedTransformation(10, 0))
						.into(viewsHolder.logo);

				return convertView;
			}
		};

		this.filter = new EmpresasDialogs.FiltroEmpresasDialog(this);
		this.filter.build();
		this.filter.setActivity(this);
		this.listView = (ListView) findViewById(R.id.listViewEmpresas);
		this.listView.addFooterView(this.footerLayout);
		this.listView.setAdapter(adapter);

		ViewCompat.setNestedScrollingEnabled(listView, true);

		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// loads the next page once the end of the list is reached
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so this fires when the last row or the
				// footer is on screen, e.g. first 5, visible 10, total 15. Setting loading before
				// the call keeps the repeated onScroll calls from starting a second request.
				if (firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
					loading = true;
					loadMore();
				}
			}
		});

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row carries no map, so clicking it gives null here, and the
				// NullPointerException that follows is swallowed by the catch below.
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
				try {
					// The read flag is stored before leaving, and onResume refreshes the adapter
					// so the row shows it on return.
					markRead(view, String.valueOf(map.get("idEmpresas")));
					Intent intent = new Intent(Empresas.this, DetalhesEmpresas.class);
					intent.putExtra("idEmpresa", String.valueOf(map.get("idEmpresas")));
					intent.putExtra("token", token);
					startActivity(intent);
				} catch (NullPointerException e) {
				}
			}
		});

		this.llFiltroTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				filter.show();
			}
		});

		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("Buscando empresas...");

		// Default filter is any sector and a radius of 80, set before either branch so the first
		// search and the header both use them.
		this.filter.setSectorCode("");
		this.filter.setRadius("80");

		// The location extra is compared with the text "null". That value means no city is known,
		// so the loading footer is removed and the user is sent to the filter instead of a search.
		if (!location.equals("null")) {
			this.filter.setCityCode(cityCode);
			this.filter.setCityName(location);
			updateHeader();
			reload();
		} else {
			this.listView.removeFooterView(this.footerLayout);
			this.tvTitulo.setText("Utilize o filtro");
			this.filter.refreshViews();
			this.filter.show();
		}
	}

	private void markRead(View view, String empresaId) {
		readStore.putValue(empresaId, "read");
	}

	public void reload() {
		// Starting over: reset makes showResults drop the current rows, offset 0 asks for the
		// first page, and this task gets the progress dialog. The argument order is city code,
		// sector code, radius, offset, token, word, state id, the same in every execute call here.
		reset = true;
		offset = 0;

		searchTask = new CompaniesTask(Empresas.this, progressDialog, true);
		searchTask.execute(new String[] { filter.getCityCode(), filter.getSectorCode(), filter.getRadius(), String.valueOf(offset), token, filter.getWord(), filter.getStateId() });
	}

	public void loadMore() {
		// Next page, with no progress dialog; offsets go 10, 20, 30 after a reload. loading was
		// set by the scroll listener and is cleared again by showResults.
		offset += 10;
		searchTask = new CompaniesTask(Empresas.this);
		searchTask.execute(new String[] { filter.getCityCode(), filter.getSectorCode(), filter.getRadius(), String.valueOf(offset), token, filter.getWord(), filter.getStateId() });
	}

	public void showResults(ArrayList<StringArgs> list, String totalResults) {
		// A null total shows as 0 instead of breaking the integer parse in updateHeader.
		if (totalResults != null) {
			this.resultCount = totalResults;
		} else {
			this.resultCount = "0";
		}

		if (this.reset) {
			this.items.clear();
			this.reset = false;
			// After a reload the "no results" and end footers are dropped and the loading footer
			// restored if no footer is left.
			this.listView.removeFooterView(this.sizeFooter);
			this.listView.removeFooterView(this.cleanFooter);
			if (this.listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerLayout);
			}
			// Runs after resultCount is set, so the header shows the new total even when this page
			// is empty.
			updateHeader();
			refreshAdapter();
		}

		// A page with rows is appended, and clearing loading reopens paging.
		if (list.size() > 0) {
			for (StringArgs empresa : list) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("idEmpresas", String.valueOf(empresa.getId()));
				row.put("empresaEmpresas", empresa.getEmpresa());
				row.put("setorEmpresas", empresa.getSetor());
				row.put("estadoEmpresas", empresa.getEstado());
				row.put("ivEmpresa", empresa.getImagem());
				this.items.add(row);
			}

			refreshAdapter();

			this.loading = false;
		} else {
			// An empty page ends paging: loading stays true and the loading footer gives way to an
			// end marker.
			this.listView.removeFooterView(this.footerLayout);
			this.listView.removeFooterView(this.sizeFooter);
			this.loading = true;
			// At offset 0 the search itself found nothing, so sizeFooter is shown. With no rows,
			// the filter is also refreshed and, unless one is applied, opened so the user can
			// change it. At a later offset the list already has rows and cleanFooter marks the
			// end.
			if (offset == 0) {
				if (this.items.size() != 0) {
					this.items.clear();
					this.listView.addFooterView(this.sizeFooter);
				} else {
					this.filter.refreshViews();
					if (!this.filter.isApplied()) {
						this.filter.show();
					}
					this.listView.addFooterView(this.sizeFooter);
				}
			} else {
				this.listView.addFooterView(this.cleanFooter);
			}
		}
	}

	/**
	 * Counts data rows only; footers are not part of the SimpleAdapter.
	 */
	public int getCount() {
		return adapter.getCount();
	}

	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the header from the filter. Sector and word parts are joined with a trailing ", ",
	 * then the first letter is raised and the last two characters are cut; e.g. sector Saúde and
	 * word gerente give "Setor saúde, palavra gerente". A state name appears only when no city
	 * code is set and the state id is neither empty nor "-1".
	 */
	public void updateHeader() {
		String description = "";

		if (!this.filter.getSectorName().equals("")) {
			description += "setor " + this.filter.getSectorName().toLowerCase() + ", ";
		}

		if (!this.filter.getWord().equals("")) {
			description += "palavra " + this.filter.getWord() + ", ";
		}

		String estado = "";

		if (this.filter.getCityCode()!=null && this.filter.getCityCode().equals("") && this.filter.getStateId()!=null && !this.filter.getStateId().equals("") && !this.filter.getStateId().equals("-1")) {
			estado = " em " + this.filter.getStateName();
		}

		String cidade = "";
		String resultado = "";

		// With a city, resultCount 1200 and radius 80 give "1200 empresa(s) há 80km de <br>" plus
		// the formatted city name, rendered by Html.fromHtml below. resultCount must parse as an
		// int here.
		if (this.filter.getCityCode()!=null && !this.filter.getCityCode().equals("")) {
			// long counts push the city onto its own line
			if(Integer.parseInt(resultCount) > 1000) {
				cidade = "<br>" + this.filter.getFormattedCityName();
			} else {
				cidade = this.filter.getFormattedCityName();
			}
			estado += " há " + this.filter.getRadius() + "km de " + cidade;
		}

		resultado = resultCount + " empresa(s)";

		this.tvTitulo.setText(Html.fromHtml(resultado + estado));

		if(description.equals("")) {
			this.tvDescricao.setVisibility(View.GONE);
		} else {
			description = description.substring(0, 1).toUpperCase() + description.substring(1);
			description = description.substring(0, description.length() - 2);
			this.tvDescricao.setText(description);
			this.tvDescricao.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Error prompt that back or an outside touch cannot dismiss. The positive button repeats the
	 * search at the current offset without setting reset, so rows already shown are kept; the
	 * negative button closes the screen.
	 */
	public void showErrorDialog(String text, Integer code, String buttonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aviso");
		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						progressDialog = new ProgressDialog(Empresas.this);
						progressDialog.setMessage("Buscando Localização...");
						progressDialog.setCancelable(false);
						searchTask = new CompaniesTask(Empresas.this);
						searchTask.execute(new String[] { filter.getCityCode(), filter.getSectorCode(), filter.getRadius(),
								String.valueOf(offset), token, filter.getWord(), filter.getStateId() });
					}
				}
		);
		builder.setNegativeButton(R.string.btn_voltar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				}
		);
		builder.setMessage(text);
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
			case R.id.action_search:
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both toolbar actions are hidden, so the search case in onOptionsItemSelected only
		// consumes the event.
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_menu).setVisible(false);

		return true;
	}

	public void dismissProgress() {
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before destruction so one left open by a running search does not
		// outlive the window.
		dismissProgress();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows so read flags stored by markRead show after returning from the details
		// screen.
		refreshAdapter();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired with the activity's visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
