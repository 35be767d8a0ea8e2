/*
 * Lets a logged-in user delete their vehicle: the plate field is prefilled, the password field has
 * visibility icons, and the delete button calls confirmDelete. That method checks the password,
 * asks for confirmation, then runs DeleteVehicleTask with the intent's token and the typed
 * password, showing progress in the progress bar. handleError turns a failure status into the next
 * step: 404 clears stored preferences and returns to the opening screen, 401 lets the user retry
 * with an empty password, and anything else shows a generic message.
 */
package br.garverix.atividades;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.atividades.abertura.ActivityAbertura;
import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.ErrorMessage;
import br.garverix.dialogs.MessageDialog;
import br.garverix.tasks.DeleteVehicleTask;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;

public class ExcluirVeiculo extends AppCompatActivity {

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	/**
	 * Password text just before each edit, captured in beforeTextChanged so onTextChanged can tell
	 * whether the length changed.
	 */
	private String previousText;

	private EditText placaInput;

	private EditText senhaInput;

	private Button deleteButton;

	private TextView errorText;

	private InputMethodManager inputMethodManager;

	private String token;

	private ImageView eyeIcon;

	private ImageView eyeOffIcon;

	private ProgressBar progressBar;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_excluir_veiculo);
		ButterKnife.bind(this);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.token = getIntent().getStringExtra("token");
		this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		this.deleteButton = (Button) findViewById(R.id.excluirVeiculo);
		this.placaInput = (EditText) findViewById(R.id.placaExcluirVeiculo);
		this.senhaInput = (EditText) findViewById(R.id.senhaExcluirVeiculo);
		this.errorText = (TextView) findViewById(R.id.textExcluirErro);
		this.progressBar = (ProgressBar) findViewById(R.id.progressExcluir);
		this.eyeIcon = (ImageView) findViewById(R.id.imgEye);
		this.eyeOffIcon = (ImageView) findViewById(R.id.imgEyeOff);

		// The plate field shows the logged-in plate.
		this.placaInput.setText(AppUtils.getPlate(this));

		this.eyeOffIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				eyeIcon.setVisibility(View.VISIBLE);
				eyeOffIcon.setVisibility(View.GONE);
				senhaInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// Changing the input type moves the cursor, so it is put back at the end of the
				// text.
				senhaInput.setSelection(senhaInput.getText().length());
			}
		});

		this.eyeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				eyeIcon.setVisibility(View.GONE);
				eyeOffIcon.setVisibility(View.VISIBLE);
				senhaInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				senhaInput.setSelection(senhaInput.getText().length());
			}
		});


		this.senhaInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				previousText = charSequence.toString();
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// When the password length changes while eyeIcon is hidden, eyeOffIcon is shown.
				// previousText is never null here because beforeTextChanged runs first.
				if (
						previousText.length() != charSequence.toString().length()
								&& eyeIcon.getVisibility() == View.GONE
						) {
					eyeOffIcon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		this.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete();
			}
		});
	}

	public void confirmDelete() {
		// A blank or whitespace-only password stops here with a field error and focus, and no
		// dialog is shown.
		if (this.senhaInput.getText().toString().trim().equals("")) {
			this.senhaInput.setError(new ErrorMessage().errorText("Digite sua senha"));
			this.senhaInput.requestFocus();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(R.string.btn_sim, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The keyboard is hidden and any old error text is cleared before the
							// task starts.
							inputMethodManager.hideSoftInputFromWindow(senhaInput.getWindowToken(), 0);
							errorText.setVisibility(View.GONE);
							DeleteVehicleTask deleteVehicleTask = new DeleteVehicleTask(ExcluirVeiculo.this, progressBar);
							// Token goes first and password second; the password is sent
							// untrimmed.
							deleteVehicleTask.execute(new String[]{token, senhaInput.getText().toString()});
						}
					}
			);
			builder.setNegativeButton(R.string.btn_nao, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Declining closes the whole screen, not just the dialog.
							dialog.cancel();
							finish();
						}
					}
			);
			builder.setTitle("Aviso");
			builder.setMessage("Tem certeza que deseja excluir o seu veículo?");
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();
		}
	}

	public void handleError(int error) {
		// A 404 clears all stored preferences and starts the opening screen, finishing this one so
		// back does not return here.
		if (error == 404) {
			AppUtils.clearPreferences(this);
			Intent intent = new Intent(this, ActivityAbertura.class);
			startActivity(intent);
			finish();
		} else if (error == 401) {
			MessageDialog messageDialog = new MessageDialog(this, "Aviso", "Entre com os dados corretos e tente novamente.");
			messageDialog.createBuilder();
			messageDialog.getBuilder().setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Retry empties the password so it must be typed again.
					senhaInput.setText("");
					dialogInterface.dismiss();
				}
			});

			messageDialog.show();
		} else {
			MessageDialog messageDialog = new MessageDialog(this, "Aviso", "Não podemos excluir seu veículo no momento. Tente novamente mais tarde.");
			messageDialog.createBuilder();
			messageDialog.getBuilder().setPositiveButton("OK", null);

			messageDialog.show();
		}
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
				finish();

				break;
			case R.id.action_search:
				break;
			case R.id.action_menu:
				Intent intent = new Intent(this, Checkin.class);
				intent.putExtra("token", this.token);
				startActivity(intent);
				finish();
			case R.id.action_apagar:
				this.confirmDelete();

				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_menu).setVisible(false);
		// Only the delete action stays visible in the toolbar.
		menu.findItem(R.id.action_apagar).setVisible(true);

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
