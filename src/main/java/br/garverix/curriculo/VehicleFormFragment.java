/*
 * Collects the vehicle part of a curriculum registration: CNH, RNTC and model text fields plus
 * four spinners (brand, year, insurance, tracker) whose listeners write the chosen values into the
 * veiculo holder. onCreateView builds the views, wires the spinners and starts a
 * CurriculumDetailsTask to prefill the form through fillForm. The advance button validates the
 * fields in a fixed order, updates the tab icons, copies the values into the static
 * CadastroCurriculo.curriculoData and submits them with a CreateCurriculoTask, which
 * showRetryDialog can start again. State shared with the rest of the flow lives in the static
 * CadastroCurriculo.curriculoData and CadastroCurriculo.tabIcons, and one progressDialog serves
 * both tasks.
 */
package br.garverix.curriculo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.garverix.R;
import br.garverix.atividades.CadastroCurriculo;
import br.garverix.configuracoes.AppUtils;
import br.garverix.configuracoes.ErrorMessage;
import br.garverix.configuracoes.RemoteConfigLoader;
import br.garverix.construtores.CurriculoVeiculo;
import br.garverix.construtores.Marca;
import br.garverix.dialogs.MessageDialog;
import br.garverix.options.AnoVeiculo;
import br.garverix.options.ChoiceItem;
import br.garverix.tasks.CreateCurriculoTask;
import br.garverix.tasks.CurriculumDetailsTask;

import java.util.ArrayList;
import java.util.ListIterator;

public class VehicleFormFragment extends Fragment {

    /**
     * Brand list loaded in setupMarcaSpinner; the brand listener reads it by spinner position, so
     * it must stay the same list that backs the brand adapter.
     */
    ArrayList<Marca> marcas;
    //progressBar
    private ProgressDialog progressDialog;
    //Contrroles de estado
    private int paginaAtual = 3 , proximaPagina = 4 , paginaSeguinte = 5 , pageIndexExtra = 7;
    //Pagina
    private ViewPager viewPager;
    //Data
    private CurriculoVeiculo veiculo = new CurriculoVeiculo();

    //Labels
    private TextView marcaLabel;
    /**
     * Each label is shown only while its spinner holds a choice other than the placeholder at
     * position 0.
     */
    private TextView anoLabel;
    private TextView rastreadorLabel;
    private TextView seguroLabel;
    //Errors
    private TextView marcaError;
    /**
     * The error TextViews receive setError from validateForm and are cleared by the matching
     * spinner listener on any selection.
     */
    private TextView anoError;
    private TextView seguroError;
    private TextView rastreadorError;

    //SpinnerPicker
    private Spinner marcaSpinner , anoSpinner, rastreadorSpinner , seguroSpinner;

    //Inputs
    private EditText tipoVeiculoInput;
    private EditText carroceriaInput;
    private EditText cnhInput;
    private EditText rntcInput;
    private EditText modeloInput;
    //UI
    private Button avancarButton;
    //Task
    private CreateCurriculoTask submitTask;
    /**
     * Both tasks are handed this fragment and the shared progressDialog; a new submit task is
     * created for every submission attempt.
     */
    private CurriculumDetailsTask vehicleDataTask;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // attachToRoot is false because the fragment returns the view and the fragment manager
        // attaches it to the container.
        View v = inflater.inflate(R.layout.frag_cadastro_veiculo, container, false);
        // One dialog instance is reused by the details task and every submit task; only its
        // message changes between them.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Carregando...");

        cnhInput = (EditText) v.findViewById(R.id.etCnh);
        rntcInput = (EditText) v.findViewById(R.id.etNrtc);
        marcaSpinner = (Spinner) v.findViewById(R.id.spEditarMarca);
        marcaLabel = (TextView) v.findViewById(R.id.textAlterarDadosMarca);

        modeloInput = (EditText) v.findViewById(R.id.etModelo);
        avancarButton = (Button) v.findViewById(R.id.btnAvancarVeiculo);
        anoSpinner = (Spinner) v.findViewById(R.id.spinnerCadastroAno);
        anoLabel = (TextView) v.findViewById(R.id.textAlterarDadosAno);

        rastreadorSpinner = (Spinner) v.findViewById(R.id.spEditarRastreador);
        rastreadorLabel = (TextView) v.findViewById(R.id.textAlterarDadosRastreador);

        seguroSpinner = (Spinner) v.findViewById(R.id.spEditarSeguro);
        seguroLabel = (TextView) v.findViewById(R.id.textAlterarDadosSeguro);

        // The pager is looked up in the activity, not in v, because it belongs to the host layout;
        // goToPageTwo moves it.
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPagerCadastro);
        carroceriaInput = (EditText) v.findViewById(R.id.etCarroceria);
        tipoVeiculoInput = (EditText) v.findViewById(R.id.etTipoVeiculo);

        marcaError = (TextView) v.findViewById(R.id.tvInvisibleMarca);
        anoError = (TextView) v.findViewById(R.id.tvInvisibleAno);
        seguroError = (TextView) v.findViewById(R.id.seguroError);
        rastreadorError = (TextView) v.findViewById(R.id.rastreadorError);

        avancarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails nothing else runs: the first invalid field already shows
                // its error and the page state stays unchanged.
                if (validateForm()) {

                    advancePage();
                    // saveFormData must run before execute, because the ten execute arguments are
                    // read back from curriculoData and would otherwise carry stale vehicle values.
                    saveFormData();
                    progressDialog.setMessage("Criando curriculo");
                    submitTask = new CreateCurriculoTask(VehicleFormFragment.this,progressDialog);
                    // The arguments are positional, in the order cpf, endereco, dataNascimento,
                    // cnh, rntc, modelo, marca, ano, seguro, rastreador; showRetryDialog passes
                    // the same list in the same order, so both places must change together.
                    submitTask.execute(
                            CadastroCurriculo.curriculoData.getCpf(),
                            CadastroCurriculo.curriculoData.getEndereco(),
                            CadastroCurriculo.curriculoData.getDataNascimento(),
                            CadastroCurriculo.curriculoData.getCnh(),
                            CadastroCurriculo.curriculoData.getRntc(),
                            CadastroCurriculo.curriculoData.getModelo(),
                            CadastroCurriculo.curriculoData.getMarca(),
                            CadastroCurriculo.curriculoData.getAno(),
                            CadastroCurriculo.curriculoData.getSeguro(),
                            CadastroCurriculo.curriculoData.getRastreador()
                    );
                }
            }
        });

        // Adapters are set here, before the details task starts, so the spinners already hold
        // their items when fillForm later chooses positions in them.
        setupMarcaSpinner();
        setupAnoSpinner();
        setupSeguroSpinner();
        setupRastreadorSpinner();



        // Loads any saved vehicle data for the "Veiculo" section; the task hands the result to
        // fillForm. The same progressDialog is shared with the submit task.
        vehicleDataTask = new CurriculumDetailsTask(this,progressDialog,"Veiculo");
        vehicleDataTask.execute();
        return v;
    }

    /**
     * Hides the tab icons at indexes 3 and 4 and shows the one at index 5, marking the step as
     * done after a valid submission.
     */
    public void advancePage(){
        CadastroCurriculo.tabIcons.get(paginaAtual).setVisibility(View.GONE);
        CadastroCurriculo.tabIcons.get(proximaPagina).setVisibility(View.GONE);
        CadastroCurriculo.tabIcons.get(paginaSeguinte).setVisibility(View.VISIBLE);
    }

    /**
     * Only CNH, RNTC and model are read from text fields; brand, year, insurance and tracker come
     * from veiculo, so they hold whatever the listeners last stored.
     */
    public void saveFormData(){

        CadastroCurriculo.curriculoData.setCnh(cnhInput.getText().toString());
        CadastroCurriculo.curriculoData.setRntc(rntcInput.getText().toString());
        CadastroCurriculo.curriculoData.setModelo(modeloInput.getText().toString());
        CadastroCurriculo.curriculoData.setMarca(veiculo.getMarca());
        CadastroCurriculo.curriculoData.setAno(veiculo.getAno());
        CadastroCurriculo.curriculoData.setSeguro(veiculo.getSeguro());
        CadastroCurriculo.curriculoData.setRastreador(veiculo.getRastreador());

    }

    // Valida os campos em ordem; marca o primeiro inválido e retorna false
    public boolean validateForm(){
        // Each branch handles one field; only when every earlier check passes does the final else
        // set res to true.
        boolean res = false;
        // Only the empty string fails; whitespace-only input passes this check.
        if(cnhInput.getText().toString().equals("")){
            cnhInput.setError(new ErrorMessage().errorText("Digite sua CNH"));
            cnhInput.requestFocus();
        }else if(rntcInput.getText().toString().equals("")){
            rntcInput.setError(new ErrorMessage().errorText("Digite seu RNTC"));
            rntcInput.requestFocus();
        }else if(modeloInput.getText().toString().equals("")){
            modeloInput.setError(new ErrorMessage().errorText("Digite o modelo"));
            modeloInput.requestFocus();
        }else if(veiculo.getMarca().equals("-1")){
            // The cast relies on the adapter's getView returning the simple_spinner_item row,
            // whose root is a TextView. The error goes on that visible row and on the separate
            // error TextView beside the spinner.
            TextView spinnerMarcaText = (TextView)marcaSpinner.getSelectedView();
            spinnerMarcaText.setError(new ErrorMessage().errorText("Selecione uma marca"));
            spinnerMarcaText.requestFocus();
            marcaError.setError(new ErrorMessage().errorText("Selecione uma marca"));
            marcaError.requestFocus();
        }else if(veiculo.getAno().equals("Selecione o ano")){
            TextView anoErrorText = (TextView)anoSpinner.getSelectedView();
            anoErrorText.setError(new ErrorMessage().errorText("Selecione o ano"));
            anoErrorText.requestFocus();
            anoError.setError(new ErrorMessage().errorText("Selecione o ano"));
            anoError.requestFocus();
        }else if(veiculo.getSeguro().equals("-1")){
            TextView seguroErrorText = (TextView)seguroSpinner.getSelectedView();
            seguroErrorText.setError(new ErrorMessage().errorText("Possui seguro?"));
            seguroErrorText.requestFocus();
            seguroError.setError(new ErrorMessage().errorText("Possui seguro?"));
            seguroError.requestFocus();
        }else if(veiculo.getRastreador().equals("-1")){
            TextView rastreadorErrorText = (TextView)rastreadorSpinner.getSelectedView();
            rastreadorErrorText.setError(new ErrorMessage().errorText("Possui rastreador?"));
            rastreadorErrorText.requestFocus();
            rastreadorError.setError(new ErrorMessage().errorText("Possui rastreador?"));
            rastreadorError.requestFocus();
        }else{ res = true;}
        return res;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs only while icon 3 is visible; it then switches to icon 4, so the swap happens at
        // most once until something makes icon 3 visible again.
        if(isVisibleToUser){
            if(CadastroCurriculo.tabIcons.get(paginaAtual).getVisibility() == View.VISIBLE){
                CadastroCurriculo.tabIcons.get(paginaAtual).setVisibility(View.GONE);
                CadastroCurriculo.tabIcons.get(proximaPagina).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The adapter shows three items: position 0 is the placeholder with value -1, then "Sim" = 1
     * and "Não" = 0. The overrides paint the placeholder gray and give dropdown rows extra
     * padding.
     */
    private void setupSeguroSpinner() {


        final ArrayList<ChoiceItem> items = new ArrayList<>();
        items.add( new ChoiceItem(-1, "Possui seguro?") );
        items.add( new ChoiceItem(1, "Sim") );
        items.add( new ChoiceItem(0, "Não") );


        ArrayAdapter<ChoiceItem> seguroAdapter = new ArrayAdapter<ChoiceItem>(getActivity(), android.R.layout.simple_spinner_item, items){
            @Override
            public View getDropDownView(int position, View convertView,@NonNull ViewGroup parent) {
                // A recycled convertView is reused when present; a row is inflated only when the
                // spinner offers none.
                View view = convertView;

                if (view == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    view = inflater.inflate(android.R.layout.simple_spinner_item, null);
                }

                String item = items.get(position).getLabel();

                TextView tv = (TextView) view.findViewById(android.R.id.text1);

                // Gray marks the placeholder and black marks a real answer. Both branches set the
                // color because a recycled row may still carry the other one.
                if(position == 0) tv.setTextColor(Color.GRAY);
                else tv.setTextColor(Color.BLACK);

                tv.setText(item);

                // The padding is converted from dp for the device. At density 2.0, dpToPx(13) is
                // 26 px top and bottom, and dpToPx(20) is 40 px on the left.
                int to_pad = dpToPx(13);
                int left_pad = dpToPx(20);

                tv.setTypeface(null, Typeface.NORMAL);
                tv.setClickable(false);
                tv.setPadding(left_pad, to_pad, 0, to_pad);
                return view;
            }

            // Draws the collapsed spinner row with the same label and color rules as the dropdown,
            // but without the extra padding.
            public View getView(int position, View convertView,@NonNull ViewGroup parent) {
                View view = convertView;

                if (view == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    view = inflater.inflate(android.R.layout.simple_spinner_item, null);
                }

                String item = items.get(position).getLabel();
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                if(position == 0) tv.setTextColor(Color.GRAY);
                else tv.setTextColor(Color.BLACK);
                tv.setText(item);
                return view;
            }

        };

        seguroSpinner.setAdapter(seguroAdapter);
        seguroSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // getItemAtPosition returns the ChoiceItem from the items list, so the cast holds
                // for this adapter.
                ChoiceItem chosen = (ChoiceItem) parent.getItemAtPosition(position);
                if(position > 0){
                    //Aparecer a label se não for a primeira
                    seguroLabel.setVisibility(View.VISIBLE);

                }else{
                    //Esconder a label se for a primeira posição
                    seguroLabel.setVisibility(View.GONE);
                }

                // Stores "-1", "1" or "0". Choosing the placeholder stores "-1", which
                // validateForm rejects.
                veiculo.setSeguro(String.valueOf(chosen.getValue()));
                seguroError.setError(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Same three-item placeholder scheme and drawing rules as setupSeguroSpinner, applied to the
     * tracker question.
     */
    private void setupRastreadorSpinner() {


        final ArrayList<ChoiceItem> items = new ArrayList<>();
        items.add( new ChoiceItem(-1, "Possui rastreador?") );
        items.add( new ChoiceItem(1, "Sim") );
        items.add( new ChoiceItem(0, "Não") );


        ArrayAdapter<ChoiceItem> rastreadorAdapter = new ArrayAdapter<ChoiceItem>(getActivity(), android.R.layout.simple_spinner_item, items){
            @Override
            public View getDropDownView(int position, View convertView,@NonNull ViewGroup parent) {
                View view = convertView;

                if (view == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    view = inflater.inflate(android.R.layout.simple_spinner_item, null);
                }

                String item = items.get(position).getLabel();

                TextView tv = (TextView) view.findViewById(android.R.id.text1);

                if(position == 0) tv.setTextColor(Color.GRAY);
                else tv.setTextColor(Color.BLACK);

                tv.setText(item);

                int to_pad = dpToPx(13);
                int left_pad = dpToPx(20);

                tv.setTypeface(null, Typeface.NORMAL);
                tv.setClickable(false);
                tv.setPadding(left_pad, to_pad, 0, to_pad);
                return view;
            }

            public View getView(int position, View convertView,@NonNull ViewGroup parent) {
                View view = convertView;

                if (view == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    view = inflater.inflate(android.R.layout.simple_spinner_item, null);
                }

                String item = items.get(position).getLabel();
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                if(position == 0) tv.setTextColor(Color.GRAY);
                else tv.setTextColor(Color.BLACK);
                tv.setText(item);
                return view;
            }

        };

        rastreadorSpinner.setAdapter(rastreadorAdapter);
        rastreadorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ChoiceItem chosen = (ChoiceItem) parent.getItemAtPosition(position);
                if(position > 0){
                    //Aparecer a label se não for a primeira
                    rastreadorLabel.setVisibility(View.VISIBLE);

                }else{
                    //Esconder a label se for a primeira posição
                    rastreadorLabel.setVisibility(View.GONE);
                }

                // Stores the value as a string, e.g. "0" for "Não". fillForm later parses a string
                // in this same form back to an int.
                veiculo.setRastreador(String.valueOf(chosen.getValue()));
                rastreadorError.setError(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * The items are the plain strings from AnoVeiculo, and position 0 is treated as the
     * placeholder for both coloring and label visibility.
     */
    private void setupAnoSpinner() {

        AnoVeiculo todosAnos = new AnoVeiculo();
        final ArrayList<String> anos = todosAnos.getAnos();
        ArrayAdapter<String> anoAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, anos){
            @Override
            public View getDropDownView(int position, View convertView,@NonNull ViewGroup parent) {
                View view = convertView;

                if (view == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    view = inflater.inflate(android.R.layout.simple_spinner_item, null);
                }
                String item = anos.get(position);

                TextView tv = (TextView) view.findViewById(android.R.id.text1);

                if(position == 0) tv.setTextColor(Color.GRAY);
                else tv.setTextColor(Color.BLACK);

                tv.setText(item);

                int to_pad = dpToPx(13);
                int left_pad = dpToPx(20);

                tv.setTypeface(null, Typeface.NORMAL);
                tv.setClickable(false);
                tv.setPadding(left_pad, to_pad, 0, to_pad);
                return view;
            }

            public View getView(int position, View convertView,@NonNull ViewGroup parent) {
                View view = convertView;

                if (view == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    view = inflater.inflate(android.R.layout.simple_spinner_item, null);
                }

                String item = anos.get(position);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                if(position == 0) tv.setTextColor(Color.GRAY);
                else tv.setTextColor(Color.BLACK);
                tv.setText(item);
                return view;
            }

        };

        anoSpinner.setAdapter(anoAdapter);
        anoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position > 0){
                    //Aparecer a label se não for a primeira
                    anoLabel.setVisibility(View.VISIBLE);

                }else{
                    //Esconder a label se for a primeira posição
                    anoLabel.setVisibility(View.GONE);
                }


                // The raw year string is stored, so validateForm and fillForm's indexOf both
                // depend on exact string equality.
                veiculo.setAno((String) parent.getItemAtPosition(position));
                anoError.setError(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Loads the brand list from data/marca.json. The second load argument is !local, which
     * evaluates to false; getList's result is cast to ArrayList and kept in the marcas field.
     */
    private void setupMarcaSpinner() {

        RemoteConfigLoader origin = new RemoteConfigLoader(getActivity());
        final boolean local = true;
        RemoteConfigLoader data = origin.load("data/marca.json", !local);
        marcas = (ArrayList<Marca>)data.getList(Marca.class);
        ArrayAdapter<Marca> marcaAdapter = new ArrayAdapter<Marca>(getActivity(), android.R.layout.simple_spinner_item, marcas) {
            @Override
            public View getDropDownView(int position, View convertView,@NonNull ViewGroup parent) {
                View view = convertView;

                if (view == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    view = inflater.inflate(android.R.layout.simple_spinner_item, null);
                }

                String item = marcas.get(position).getTitulo();

                TextView tv = (TextView) view.findViewById(android.R.id.text1);

                if(position == 0) tv.setTextColor(Color.GRAY);
                else tv.setTextColor(Color.BLACK);

                tv.setText(item);

                // Padding here is computed by AppUtils.dpToPx with the activity, from the same 13
                // dp and 20 dp values used by the other spinners.
                int to_pad = AppUtils.dpToPx(getActivity(), 13);
                int left_pad = AppUtils.dpToPx(getActivity(), 20);

                tv.setTypeface(null, Typeface.NORMAL);
                tv.setClickable(false);
                tv.setPadding(left_pad, to_pad, 0, to_pad);
                return view;
            }

            public View getView(int position, View convertView,@NonNull ViewGroup parent) {
                View view = convertView;

                if (view == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    view = inflater.inflate(android.R.layout.simple_spinner_item, null);
                }

                String item = marcas.get(position).getTitulo();
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                if(position == 0) tv.setTextColor(Color.GRAY);
                else tv.setTextColor(Color.BLACK);
                tv.setText(item);
                return view;
            }

        };
        marcaSpinner.setAdapter(marcaAdapter);
        marcaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(position > 0){
                    //Aparecer a label se não for a primeira
                    marcaLabel.setVisibility(View.VISIBLE);

                }else{
                    //Esconder a label se for a primeira posição
                    marcaLabel.setVisibility(View.GONE);
                }

                // The brand code, not its title, goes into veiculo; fillForm accepts a saved brand
                // that matches either one.
                veiculo.setMarca(marcas.get(position).getCodmarca());
                marcaError.setError(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation. At density 1.5, 13 dp gives
     * 19.5 + 0.5 = 20 px; at density 2.625 it gives 34.125 + 0.5, which truncates to 34.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }


    /**
     * A null argument leaves the form untouched. Otherwise the brand and year lists are rebuilt
     * locally, so the positions found here line up with the spinners only while those sources
     * return the same order.
     */
    public void fillForm(CurriculoVeiculo vehicleData) {
        if(vehicleData != null){

            RemoteConfigLoader origin = new RemoteConfigLoader(getActivity());
            final boolean local = true;
            RemoteConfigLoader data = origin.load("data/marca.json", !local);
            ArrayList<Marca> marcas = (ArrayList<Marca>)data.getList(Marca.class);

            AnoVeiculo todosAnos = new AnoVeiculo();
            ArrayList<String> anos = todosAnos.getAnos();

            // Mirrors the values of the insurance and tracker adapters, -1, 1 and 0 at positions
            // 0, 1 and 2; only the values matter here, so the placeholder label is left blank.
            final ArrayList<ChoiceItem> choices = new ArrayList<>();
            choices.add( new ChoiceItem(-1, "") );
            choices.add( new ChoiceItem(1, "Sim") );
            choices.add( new ChoiceItem(0, "Não") );

            // Vehicle type and body are filled directly from the saved data; these two fields are
            // not touched by validateForm or saveFormData.
            tipoVeiculoInput.setText(vehicleData.getVeiculo());
            carroceriaInput.setText(vehicleData.getCarroceria());
            cnhInput.setText(vehicleData.getCnh());
            rntcInput.setText(vehicleData.getRntc());
            modeloInput.setText(vehicleData.getModelo());

            //Marca da tabela
            ListIterator<Marca> marcaIterator = marcas.listIterator();
            // nextIndex peeks at the current element without advancing, and next() runs only after
            // a miss. The first brand whose trimmed, lower-cased title or code equals the saved
            // value wins; e.g. a saved "FIAT " matches a title of "Fiat". If nothing matches,
            // marcaIndex stays -1 and that value is passed on.
            int marcaIndex = -1;
            // When the saved brand is null, the brand spinner keeps its current selection.
            if(vehicleData.getMarca() != null){
                while (marcaIterator.hasNext()){
                    if(marcas.get(marcaIterator.nextIndex()).getTitulo().toLowerCase().trim().equals(vehicleData.getMarca().toLowerCase().trim())
                            ||
                            marcas.get(marcaIterator.nextIndex()).getCodmarca().toLowerCase().trim().equals(vehicleData.getMarca().toLowerCase().trim())){
                        marcaIndex = marcaIterator.nextIndex();
                        break;
                    }
                    marcaIterator.next();
                }
                marcaSpinner.setSelection(marcaIndex);
            }

            //ANO
            int anoIndex = anos.indexOf(vehicleData.getAno());
            // indexOf uses exact equals, so a saved year absent from the list leaves the year
            // spinner unchanged.
            if(anoIndex != -1){
                anoSpinner.setSelection(anoIndex);
            }

            //iterator
            ListIterator<ChoiceItem> choiceIterator = choices.listIterator();
            int rastreadorIndex = -1;
            int seguroIndex = -1;

            // Both saved strings are parsed on every pass, so a null or non-numeric value throws
            // NumberFormatException. Before next() runs, previousIndex()+1 equals the current
            // index; e.g. a saved seguro of "1" matches at index 1, which selects "Sim".
            while (choiceIterator.hasNext()) {

                if(choices.get(choiceIterator.nextIndex()).getValue() == Integer.parseInt(vehicleData.getRastreador())){
                    rastreadorIndex = choiceIterator.previousIndex()+1;
                }
                if(choices.get(choiceIterator.nextIndex()).getValue() ==Integer.parseInt(vehicleData.getSeguro())){
                    seguroIndex = choiceIterator.previousIndex()+1;
                }
                choiceIterator.next();
            }

            // veiculo is not written here; its values come from the spinners' item-selected
            // listeners.
            seguroSpinner.setSelection(seguroIndex);
            rastreadorSpinner.setSelection(rastreadorIndex);
        }
    }

    public void showRetryDialog(String message){
        // The dialog title is "Aviso" and the body is the given message.
        MessageDialog retry = new MessageDialog(getActivity(),"Aviso",message);
        retry.createBuilder();
        // The retry button neither validates nor saves again. It resubmits whatever curriculoData
        // holds, in the same argument order as the advance button, through a new
        // CreateCurriculoTask.
        retry.getBuilder().setPositiveButton("Tentar novamente",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.setMessage("Tentando novamente");
                submitTask = new CreateCurriculoTask(VehicleFormFragment.this,progressDialog);
                submitTask.execute(
                        CadastroCurriculo.curriculoData.getCpf(),
                        CadastroCurriculo.curriculoData.getEndereco(),
                        CadastroCurriculo.curriculoData.getDataNascimento(),
                        CadastroCurriculo.curriculoData.getCnh(),
                        CadastroCurriculo.curriculoData.getRntc(),
                        CadastroCurriculo.curriculoData.getModelo(),
                        CadastroCurriculo.curriculoData.getMarca(),
                        CadastroCurriculo.curriculoData.getAno(),
                        CadastroCurriculo.curriculoData.getSeguro(),
                        CadastroCurriculo.curriculoData.getRastreador()
                );
            }
        });
        retry.show();

    }

    //Navegação
    public void goToPageTwo(){
        // ViewPager items are zero-based, so index 2 is the pager's third page.
        viewPager.setCurrentItem(2);
    }
}
