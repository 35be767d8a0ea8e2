/*
 * Builds a password-change form with three masked fields, each paired with two eye icons that
 * switch its input type between hidden and visible text. The submit button and the toolbar's
 * change action both call changePassword, which runs validateForm and, only when it passes, starts
 * a PasswordChangeTask2 with the intent's token, the old password and the first new password. One
 * ProgressDialog created in onCreate is reused for every submission. Two public methods show a
 * result message in a dialog, and the success one closes the activity when acknowledged.
 */
package br.garverix.atividades;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import br.garverix.R;
import br.garverix.configuracoes.ErrorMessage;
import br.garverix.dialogs.MessageDialog;
import br.garverix.tasks.PasswordChangeTask2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.analytics.tracking.android.EasyTracker;

public class DadosSenha extends AppCompatActivity {
  private EditText oldPasswordField;
  private EditText newPasswordField1;
  private EditText newPasswordField2;
  private Button submitButton;
  private ImageView eyeOffOldIcon;
  private ImageView eyeOldIcon;
  private ImageView eyeOffNew1Icon;
  private ImageView eyeNew1Icon;
  private ImageView eyeOffNew2Icon;
  private ImageView eyeNew2Icon;
  private String token;
  /**
   * All three TextWatchers share this field: each beforeTextChanged overwrites it and the matching
   * onTextChanged compares lengths against it, so it holds the text of whichever field changed
   * last.
   */
  private String previousText;
  /**
   * Created once in onCreate and handed to every PasswordChangeTask2; changePassword sets its
   * message before each run.
   */
  private ProgressDialog progressDialog;
  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_dados_senha);
    // Must run before setSupportActionBar, because this call assigns the toolbar field, which is
    // still null until then.
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The caller's token extra is passed on unchanged as the task's first argument; it is null if
    // the intent carries no such extra.
    this.token = getIntent().getStringExtra("token");

    ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView1);
    scrollView.setVerticalScrollBarEnabled(false);
    scrollView.setHorizontalScrollBarEnabled(false);

    this.oldPasswordField = (EditText) findViewById(R.id.etSenhaAntiga);
    this.newPasswordField1 = (EditText) findViewById(R.id.etSenhaNova1);
    this.newPasswordField2 = (EditText) findViewById(R.id.etSenhaNova2);
    this.submitButton = (Button) findViewById(R.id.excluirVeiculo);
    this.eyeOffOldIcon = (ImageView) findViewById(R.id.imgEyeOffAntiga);
    this.eyeOldIcon = (ImageView) findViewById(R.id.imgEyeAntiga);
    this.eyeOffNew1Icon = (ImageView) findViewById(R.id.imgEyeOffNova1);
    this.eyeNew1Icon = (ImageView) findViewById(R.id.imgEyeNova1);
    this.eyeOffNew2Icon = (ImageView) findViewById(R.id.imgEyeOffNova2);
    this.eyeNew2Icon = (ImageView) findViewById(R.id.imgEyeNova2);

    // The eye-off icon shows while the text is masked; tapping it hides itself, shows the eye icon
    // and switches to the visible-password variation, and the eye icon's listener does the
    // reverse.
    this.eyeOffOldIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        eyeOffOldIcon.setVisibility(View.GONE);
        eyeOldIcon.setVisibility(View.VISIBLE);
        oldPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Moves the cursor to the end of the existing text after the input type changes, so typing
        // continues after the last character.
        oldPasswordField.setSelection(oldPasswordField.getText().length());
      }
    });

    this.eyeOldIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        eyeOldIcon.setVisibility(View.GONE);
        eyeOffOldIcon.setVisibility(View.VISIBLE);
        // Combining the text class with the password variation brings back masked input.
        oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldPasswordField.setSelection(oldPasswordField.getText().length());
      }
    });

    this.eyeOffNew1Icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        eyeOffNew1Icon.setVisibility(View.GONE);
        eyeNew1Icon.setVisibility(View.VISIBLE);
        newPasswordField1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        newPasswordField1.setSelection(newPasswordField1.getText().length());
      }
    });

    this.eyeNew1Icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        eyeNew1Icon.setVisibility(View.GONE);
        eyeOffNew1Icon.setVisibility(View.VISIBLE);
        newPasswordField1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordField1.setSelection(newPasswordField1.getText().length());
      }
    });

    this.eyeOffNew2Icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        eyeOffNew2Icon.setVisibility(View.GONE);
        eyeNew2Icon.setVisibility(View.VISIBLE);
        newPasswordField2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        newPasswordField2.setSelection(newPasswordField2.getText().length());
      }
    });

    this.eyeNew2Icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        eyeNew2Icon.setVisibility(View.GONE);
        eyeOffNew2Icon.setVisibility(View.VISIBLE);
        newPasswordField2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordField2.setSelection(newPasswordField2.getText().length());
      }
    });

    // Shows the eye-off icon again when the text length changes while the field is masked (eye
    // icon gone); an edit that keeps the length, such as swapping one character for another, does
    // not trigger it.
    this.oldPasswordField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        previousText = charSequence.toString();
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Example: typing a sixth character gives previousText a length of 5 and the new text a
        // length of 6, so the visibility check runs.
        if (previousText.length() != charSequence.toString().length()) {
          if (eyeOldIcon.getVisibility() == View.GONE) {
            eyeOffOldIcon.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });

    // Same logic as the old-password watcher, applied to the first new-password field and its
    // icons.
    this.newPasswordField1.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        previousText = charSequence.toString();
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (previousText.length() != charSequence.toString().length()) {
          if (eyeNew1Icon.getVisibility() == View.GONE) {
            eyeOffNew1Icon.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });

    // Same logic again, for the confirmation field and its icons.
    this.newPasswordField2.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        previousText = charSequence.toString();
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (previousText.length() != charSequence.toString().length()) {
          if (eyeNew2Icon.getVisibility() == View.GONE) {
            eyeOffNew2Icon.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });

    this.progressDialog = new ProgressDialog(DadosSenha.this);
    // Taps outside the dialog cannot dismiss it while a change is running.
    this.progressDialog.setCanceledOnTouchOutside(false);

    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only the first new-password field is sent; validateForm uses the second one just to
        // confirm that the two match.
        changePassword(oldPasswordField.getText().toString(), newPasswordField1.getText().toString());
      }
    });
  }

  /**
   * validateForm reads the three fields directly, not these arguments, so the arguments are only
   * passed on; every caller in this class passes the current field text, so the two agree.
   */
  public void changePassword(String oldPassword, String newPassword) {
    if (validateForm()) {
      this.progressDialog.setMessage("Alterando senha...");
      // Arguments reach the task in the order token, old password, new password.
      new PasswordChangeTask2(DadosSenha.this, this.progressDialog).execute(this.token, oldPassword, newPassword);
    }
  }

  /**
   * The Ok button finishes the activity, returning to the previous screen.
   */
  public void showSuccessDialog(String successString) {
    MessageDialog md = new MessageDialog(DadosSenha.this, "Senha Alterada", successString);
    md.createBuilder();
    md.getBuilder().setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    });
    md.show();
    md.setCancelable(false);
  }

  /**
   * Checks run in a fixed order and stop at the first failure, which gets an error message and
   * focus: old password empty, first new password empty or under 6, second empty or under 6, then
   * equality. Example: "abcdef" and "abcdeg" pass every length check but differ, so both new
   * fields are cleared and the first one gets the mismatch error. Returns true only when every
   * check passes.
   */
  public boolean validateForm() {
    boolean validForm = false;

    if (this.oldPasswordField.getText().toString().equals("")) {
      this.oldPasswordField.setError(new ErrorMessage().errorText("Digite sua senha antiga"));
      this.oldPasswordField.requestFocus();
    } else if (this.newPasswordField1.getText().toString().equals("")) {
      this.newPasswordField1.setError(new ErrorMessage().errorText("Digite sua nova senha"));
      this.newPasswordField1.requestFocus();
    } else if (this.newPasswordField1.getText().length() < 6) {
      this.newPasswordField1.setError(new ErrorMessage().errorText("Sua nova senha deve conter no mínimo 6 caracteres"));
      this.newPasswordField1.requestFocus();
    } else if (this.newPasswordField2.getText().toString().equals("")) {
      this.newPasswordField2.setError(new ErrorMessage().errorText("Digite sua nova senha"));
      this.newPasswordField2.requestFocus();
    } else if (this.newPasswordField2.getText().length() < 6) {
      this.newPasswordField2.setError(new ErrorMessage().errorText("Sua nova senha deve conter no mínimo 6 caracteres"));
      this.newPasswordField2.requestFocus();
    } else if (this.newPasswordField1.getText().toString().equals(this.newPasswordField2.getText().toString())) {

      validForm = true;
    } else {
      // On a mismatch both new fields are emptied, so the user types the pair again.
      this.newPasswordField1.setText("");
      this.newPasswordField2.setText("");
      this.newPasswordField1.setError(new ErrorMessage().errorText("Digite duas senhas iguais"));
      this.newPasswordField1.requestFocus();
    }

    return validForm;
  }

  public void showErrorDialog(String errorString) {
    MessageDialog md = new MessageDialog(DadosSenha.this, "Aviso", errorString);
    md.createBuilder();
    // The retry listener does nothing, so the form keeps its contents for another attempt.
    md.getBuilder().setPositiveButton("Tentar novamente",  new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    md.show();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case R.id.action_alterar:
        changePassword(this.oldPasswordField.getText().toString(), this.newPasswordField1.getText().toString());
        break;
      case R.id.action_search:
        break;
      case android.R.id.home:
        finish();
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Trims the shared main menu so that only the change action is visible on this screen.
    menu.findItem(R.id.action_search).setVisible(false);
    menu.findItem(R.id.action_menu).setVisible(false);
    menu.findItem(R.id.action_alterar).setVisible(true);
    return true;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Paired with activityStop in onStop, so analytics records the time this screen is visible.
    EasyTracker.getInstance(this).activityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }
}
