/*
 * The personal-data step of the résumé form: CPF, city, address and birth date. On creation, a
 * progress dialog is prepared and CurriculumDetailsTask runs for "Pessoal". preencherDados can
 * then fill the fields and lock the city. The advance button validates the fields, updates the tab
 * icons, copies the values into the shared static CadastroCurriculo.curriculoData and moves the
 * ViewPager to page 1.
 */
package br.garverix.curriculo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.garverix.R;
import br.garverix.atividades.CadastroCurriculo;
import br.garverix.configuracoes.CpfValidator;
import br.garverix.configuracoes.ErrorMessage;
import br.garverix.configuracoes.Mascaras;
import br.garverix.construtores.CurriculoPessoal;
import br.garverix.tasks.CurriculumDetailsTask;

public class CadastroPessoalFragment extends Fragment{
    private EditText cpfField, cidadeField, enderecoField, nascimentoField;
    private Button btnAvancar;
    private CurriculumDetailsTask pessoalTask;
    /**
     * Positions in CadastroCurriculo.tabIcons that irParaProximaEtapa shows or hides.
     */
    private int tabIndexPessoal = 0, tabIndexEndereco = 1, tabIndexDocumentos = 2;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_cadastro_pessoal, container, false);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Carregando...");

        cpfField = (EditText) view.findViewById(R.id.etCpf);
        cidadeField = (EditText) view.findViewById(R.id.etCidade);
        enderecoField = (EditText) view.findViewById(R.id.etEndereco);
        nascimentoField = (EditText) view.findViewById(R.id.etNascimento);

        btnAvancar = (Button) view.findViewById(R.id.btnAvancarPessoal);

        // The pager is found in the host activity's layout, not in this fragment's view, and is
        // final so the click listener can use it.
        final ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewPagerCadastro);

        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing changes until validation passes. The icons are updated and the data is
                // saved before the page is switched.
                if (validarCampos()) {
                    irParaProximaEtapa();
                    salvarDadosPessoais();
                    viewPager.setCurrentItem(1);
                }
            }
        });

        // The fields are tagged "Brasil" before the mask watchers are attached.
        cpfField.setTag("Brasil");
        nascimentoField.setTag("Brasil");
        cpfField.addTextChangedListener(Mascaras.createMaskWatcher(Mascaras.maskCpf, cpfField, null, getActivity()));
        nascimentoField.addTextChangedListener(Mascaras.createMaskWatcher(Mascaras.maskData, nascimentoField, null, getActivity()));

        // The task is given this fragment and the dialog, and it runs with no arguments.
        pessoalTask = new CurriculumDetailsTask(this, progressDialog, "Pessoal");
        pessoalTask.execute(new String[]{});

        return view;
    }

    /**
     * Hides icons 0 and 1 and shows icon 2.
     */
    public void irParaProximaEtapa(){
        CadastroCurriculo.tabIcons.get(tabIndexPessoal).setVisibility(View.GONE);
        CadastroCurriculo.tabIcons.get(tabIndexEndereco).setVisibility(View.GONE);
        CadastroCurriculo.tabIcons.get(tabIndexDocumentos).setVisibility(View.VISIBLE);
    }

    /**
     * Copies the field text as displayed into the shared static record that the other steps use.
     */
    public void salvarDadosPessoais(){
        CadastroCurriculo.curriculoData.setCpf(cpfField.getText().toString());
        CadastroCurriculo.curriculoData.setCidade(cidadeField.getText().toString());
        CadastroCurriculo.curriculoData.setEndereco(enderecoField.getText().toString());
        CadastroCurriculo.curriculoData.setDataNascimento(nascimentoField.getText().toString());
    }

    /**
     * A null argument changes nothing. City and state are joined only when both are non-null, for
     * example "Campinas/SP"; otherwise the field gets "". The city field is disabled in both
     * cases.
     */
    public void preencherDados(CurriculoPessoal curriculoPessoal){
        if(curriculoPessoal != null){
            String cidadeEstado = "";
            if((curriculoPessoal.getCidade() != null) && (curriculoPessoal.getEstado() != null)){
                cidadeEstado = curriculoPessoal.getCidade() + "/" + curriculoPessoal.getEstado();
            }
            cpfField.setText(curriculoPessoal.getCpf());
            cidadeField.setText(cidadeEstado);
            cidadeField.setEnabled(false);
            enderecoField.setText(curriculoPessoal.getEndereco());
            nascimentoField.setText(curriculoPessoal.getDataNascimento());
        }
    }

    /**
     * The checks run in order and stop at the first failure, which sets an error on that field and
     * focuses it. For example, a valid CPF with an empty address flags the address and returns
     * false. The city field is never checked.
     */
    public boolean validarCampos(){
        if(!CpfValidator.isValidCpf(cpfField.getText().toString())){
            cpfField.setError(new ErrorMessage().errorText("CPF inválido"));
            cpfField.requestFocus();
        } else if(enderecoField.getText().toString().equals("")) {
            enderecoField.setError(new ErrorMessage().errorText("Digite seu endereço"));
            enderecoField.requestFocus();
        } else if(nascimentoField.getText().toString().equals("")){
            nascimentoField.setError(new ErrorMessage().errorText("Digite sua data de nascimento"));
            nascimentoField.requestFocus();
        } else {
            return true;
        }

        return false;
    }
}
