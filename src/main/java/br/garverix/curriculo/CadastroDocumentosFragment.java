/*
 * Manages four document photo slots in the résumé flow: autonomo, veiculo, certificado01 and
 * certificado02. Each slot has a preview frame, an image view, an add button and an edit button.
 * Tapping either button opens a bottom grid of options. The chosen option copies the slot into the
 * shared current* fields and nomeFoto, which the camera and gallery results, the upload and the
 * delete then read, so those fields must be set before any of these flows start. Picked photos are
 * decoded to a Bitmap and sent through DocumentUploadTask. Existing photos are listed through
 * CarregarFotosTask; once preencherDocumentos gets their links, Picasso loads them one slot at a
 * time.
 */
package br.garverix.curriculo;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import br.garverix.R;
import br.garverix.adapters.GridDialogAdapter;
import br.garverix.atividades.AgregamentoResultado;
import br.garverix.atividades.CadastroCurriculo;
import br.garverix.configuracoes.CameraHelper;
import br.garverix.configuracoes.RoundedTransformation;
import br.garverix.configuracoes.ServerConfig;
import br.garverix.construtores.ArrayDocumentos;
import br.garverix.construtores.LinkDocumentos;
import br.garverix.dialogs.PermissionDialog;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.CarregarFotosTask;
import br.garverix.tasks.DeletePhotoTask;
import br.garverix.tasks.DocumentUploadTask;
import br.garverix.tasks.JobApplyTask;

import com.orhanobut.dialogplus.OnItemClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CadastroDocumentosFragment extends Fragment{

    private View rootView;
    /**
     * The current* fields hold the slot picked in the last option dialog. onItemClick sets them,
     * and limparFotoAtual and finalizarUpload read them.
     */
    private FrameLayout previewAutonomo, previewVeiculo, previewCertificado01, previewCertificado02, currentPreview;
    private Button btnAutonomo, btnVeiculo, btnCertificado01, btnCertificado02, btnAutonomoEditar,
            btnVeiculoEditar, btnCertificado01Editar, btnCertificado02Editar, currentAddButton, currentEditButton;
    private ImageView ivAutonomo, ivVeiculo, ivCertificado01, ivCertificado02, currentImageView;
    private ArrayList<ArrayDocumentos> documentos;
    private String activityName;
    /**
     * tabIndexDocumentos and tabIndexProximo are positions in CadastroCurriculo.tabIcons.
     * requestGallery and requestCamera are matched against the request code in onActivityResult,
     * so requestCamera has to equal the code the camera was launched with.
     */
    private int tabIndexDocumentos = 6, tabIndexProximo = 7, requestGallery = 9988, requestCamera = 8899;
    /**
     * getLocalClassName gives the class name relative to the app package, so this matches a host
     * class AlterarDocumentos in the atividades subpackage. nomeFoto holds the slot type of the
     * current slot; it is the upload name and, with ".jpg" appended, the file name to delete.
     */
    private String activityAlterar = "atividades.AlterarDocumentos", nomeFoto = "";
    private ProgressDialog progressDialog;
    /**
     * These type strings also serve as the tipo parameter of the viewer URL and as the names
     * finalizarUpload compares against.
     */
    private String tipoAutonomo = "autonomo", tipoVeiculo = "veiculo", tipoCertificado01 = "certificado01", tipoCertificado02 = "certificado02";
    private DocumentUploadTask uploadTask;
    private DeletePhotoTask deleteTask;
    private Button btnAvancar;
    /**
     * origem and idOferta come from intent extras and can be null. acaoFoto is "editar" or
     * "adicionar" and chooses which button alternarBotoes shows once an upload or delete finishes.
     */
    private String origem = "", idOferta = "", acaoFoto = "";
    private CameraHelper cameraHelper;
    private Context context;
    /**
     * Request code for verificarPermissoes, checked again in onRequestPermissionsResult. The int
     * field shares its name with the Fragment method requestPermissions, which Java allows.
     */
    private int requestPermissions = 124;
    /**
     * Written only by verificarPermissoes. The locals of the same name in onItemClick and
     * onRequestPermissionsResult shadow it.
     */
    private boolean permissoesConcedidas = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_curriculo_documentos, container, false);
        rootView = view;

        // The host class name decides, in ajustarParaAlteracao, whether the fragment runs in
        // alteration mode.
        activityName = getActivity().getLocalClassName();
        Intent intencao = getActivity().getIntent();
        origem = intencao.getStringExtra("origem");
        idOferta = intencao.getStringExtra("idOferta");

        // This dialog is replaced by carregarFotos and deletarFoto, so fecharProgresso and the
        // advance button act on whichever instance was created last.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Carregando...");

        btnAutonomo = (Button) view.findViewById(R.id.btnDocAutonomo);
        btnVeiculo = (Button) view.findViewById(R.id.btnDocVeiculo);
        btnCertificado01 = (Button) view.findViewById(R.id.btnDocCertificado01);
        btnCertificado02 = (Button) view.findViewById(R.id.btnDocCertificado02);
        btnAutonomoEditar = (Button) view.findViewById(R.id.btnDocAutonomoEditar);
        btnVeiculoEditar = (Button) view.findViewById(R.id.btnDocVeiculoEditar);
        btnCertificado01Editar = (Button) view.findViewById(R.id.btnDocCertificado01Editar);
        btnCertificado02Editar = (Button) view.findViewById(R.id.btnDocCertificado02Editar);
        ivAutonomo = (ImageView) view.findViewById(R.id.ivCurriculoAutonomo);
        ivVeiculo = (ImageView) view.findViewById(R.id.ivCurriculoVeiculo);
        ivCertificado01 = (ImageView) view.findViewById(R.id.ivCurriculoCertificado01);
        ivCertificado02 = (ImageView) view.findViewById(R.id.ivCurriculoCertificado02);
        btnAvancar = (Button) view.findViewById(R.id.btnAvancarVeiculo);
        previewAutonomo = (FrameLayout) view.findViewById(R.id.previewAutonomo);
        previewVeiculo = (FrameLayout) view.findViewById(R.id.previewVeiculo);
        previewCertificado01 = (FrameLayout) view.findViewById(R.id.previewCertificado01);
        previewCertificado02 = (FrameLayout) view.findViewById(R.id.previewCertificado02);

        // Every preview gets its viewer listener up front. carregarFotoPosicao and limparFotoAtual
        // remove it from empty slots, and finalizarUpload puts it back.
        configurarPreview(previewAutonomo, "autonomo");
        configurarPreview(previewVeiculo, "veiculo");
        configurarPreview(previewCertificado01, "certificado01");
        configurarPreview(previewCertificado02, "certificado02");

        // Each slot's buttons capture that slot's views and type, so a tap always targets the
        // right slot.
        configurarBotoesFoto(previewAutonomo, btnAutonomo, btnAutonomoEditar, ivAutonomo, tipoAutonomo);
        configurarBotoesFoto(previewVeiculo, btnVeiculo, btnVeiculoEditar, ivVeiculo, tipoVeiculo);
        configurarBotoesFoto(previewCertificado01, btnCertificado01, btnCertificado01Editar, ivCertificado01, tipoCertificado01);
        configurarBotoesFoto(previewCertificado02, btnCertificado02, btnCertificado02Editar, ivCertificado02, tipoCertificado02);

        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies to a job only when both extras are present, origem is "VagaDetalhes" and
                // idOferta is non-empty. For example, origem "VagaDetalhes" with idOferta "" goes
                // to the result screen instead.
                if ((origem != null && idOferta != null) && (origem.equals("VagaDetalhes") && !idOferta.equals(""))) {
                    // The cast requires the host activity to be CadastroCurriculo; any other host
                    // throws ClassCastException here.
                    new JobApplyTask((CadastroCurriculo)getActivity(), progressDialog).execute(new String[]{idOferta, "candidatar"});
                } else {
                    Intent intencao = new Intent(getActivity(), AgregamentoResultado.class);
                    intencao.putExtra("mensagem", "Seu curriculo foi criado.");
                    intencao.putExtra("atividade", "cadastroDocumentos");
                    startActivity(intencao);
                    // Finishing the host removes the form from the back stack, so pressing back
                    // from the result screen does not return to it.
                    getActivity().finish();
                }
            }
        });

        // Runs after all listeners are set, because carregarFotos eventually clears preview
        // listeners on empty slots.
        ajustarParaAlteracao();

        return view;
    }

    /**
     * Makes a tap on the preview open a full-screen dialog whose WebView loads the server's viewer
     * page for the given type. A new dialog is built on every tap.
     */
    public void configurarPreview(final FrameLayout preview, final String tipo){
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_imageviewer);
                View closeImageViewer = dialog.findViewById(R.id.closeImageViewer);
                closeImageViewer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                WebView wvImageViewer = (WebView) dialog.findViewById(R.id.wvImageViewer);
                wvImageViewer.setScrollbarFadingEnabled(true);
                wvImageViewer.getSettings().setJavaScriptEnabled(true);
                wvImageViewer.getSettings().setBuiltInZoomControls(true);
                // Returning false from shouldOverrideUrlLoading keeps any navigation inside the
                // WebView. onPageFinished removes the loading overlay.
                wvImageViewer.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        final LinearLayout llLoading = (LinearLayout) dialog.findViewById(R.id.llLoadImage);
                        // Above API 14 the overlay fades out over 300 ms and is set to GONE when
                        // the animation ends; older versions hide it at once.
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            ObjectAnimator anim = ObjectAnimator.ofFloat(llLoading, View.ALPHA, 1f, 0f);
                            anim.setDuration(300);
                            anim.start();
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    llLoading.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            llLoading.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });

                // The URL is the configured base URL plus the action, the slot type, a fixed
                // versao=35 and the token stored in PreferenceStore under "token".
                wvImageViewer.loadUrl(new ServerConfig(getActivity()).getBaseUrl()
                        + "webservice/android/android.php?action=viewerfoto&tipo=" + tipo
                        + "&versao=35&token=" + new PreferenceStore(getActivity()).getValue("token"));
                dialog.show();
            }
        });
    }

    /**
     * In alteration mode the advance button is hidden and the existing photos load at once. In
     * every other host nothing happens here.
     */
    public void ajustarParaAlteracao(){
        if(activityName.equals(activityAlterar)){
            rootView.findViewById(R.id.btnAvancarVeiculo).setVisibility(View.GONE);
            carregarFotos();
        }
    }

    /**
     * Loads the slots one at a time, chaining through the Picasso callbacks. Position 4 is one
     * past the last of the four slots and ends the chain by closing the progress dialog. A slot
     * with an empty URL is left empty (add button, no preview tap) and the chain goes on.
     */
    public void carregarFotoPosicao(final int position){
        if(position == 4){
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        } else {
            // A slot loads only when the list exists, its entry is non-null and its URL is not "".
            // The same URL check appears below, so the two branches split on the URL alone.
            if(documentos != null && documentos.get(position) != null && !"".equals(documentos.get(position).getUrl())) {
                Picasso.with(getActivity()).load(documentos.get(position).getUrl())
                        .resize(132, 132).centerCrop().transform(new RoundedTransformation(132, 0)).skipMemoryCache()
                        .into(documentos.get(position).getImageView(), new Callback() {
                            @Override
                            public void onSuccess() {
                                carregarFotoPosicao(position + 1);
                                // A loaded photo means the slot shows its edit button in place of
                                // the add button.
                                alternarBotoes(documentos.get(position).getButtonEditar(), documentos.get(position).getButtonAdd(), "editar");
                            }

                            @Override
                            public void onError() {
                                carregarFotoPosicao(position + 1);
                                alternarBotoes(documentos.get(position).getButtonEditar(), documentos.get(position).getButtonAdd(), "adicionar");
                                // A failed load is treated like an empty slot: the add button
                                // shows and tapping the preview no longer opens the viewer.
                                documentos.get(position).getLlFrame().setOnClickListener(null);
                            }
                        });
            } else if(documentos != null && documentos.get(position) != null) {
                alternarBotoes(documentos.get(position).getButtonEditar(), documentos.get(position).getButtonAdd(), "adicionar");
                documentos.get(position).getLlFrame().setOnClickListener(null);
                carregarFotoPosicao(position + 1);
            }
        }
    }

    /**
     * "editar" shows the edit button and hides the add button. Any other value, such as
     * "adicionar", shows the add button and hides the edit button.
     */
    public void alternarBotoes(Button btnEditar, Button btnAdicionar, String acaoFoto){
        if(acaoFoto.equals("editar")){
            btnAdicionar.setVisibility(View.GONE);
            btnEditar.setVisibility(View.VISIBLE);
        } else {
            btnAdicionar.setVisibility(View.VISIBLE);
            btnEditar.setVisibility(View.GONE);
        }
    }

    /**
     * The entries are added in the fixed order autonomo, veiculo, certificado01, certificado02, so
     * positions 0 to 3 in carregarFotoPosicao follow that order. Each ArrayDocumentos takes the
     * edit button before the add button. Any earlier list is replaced, and the load chain restarts
     * at slot 0.
     */
    public void preencherDocumentos(LinkDocumentos linkDocumentos){
        documentos = new ArrayList<>();
        documentos.add(new ArrayDocumentos(previewAutonomo, ivAutonomo, btnAutonomoEditar, btnAutonomo,
                linkDocumentos.getAutonomo()));
        documentos.add(new ArrayDocumentos(previewVeiculo, ivVeiculo, btnVeiculoEditar, btnVeiculo,
                linkDocumentos.getVeiculo()));
        documentos.add(new ArrayDocumentos(previewCertificado01, ivCertificado01, btnCertificado01Editar, btnCertificado01,
                linkDocumentos.getCertificado01()));
        documentos.add(new ArrayDocumentos(previewCertificado02, ivCertificado02, btnCertificado02Editar, btnCertificado02,
                linkDocumentos.getCertificado02()));

        carregarFotoPosicao(0);
    }

    /**
     * A new "Carregando fotos" dialog replaces the field. Pressing back dismisses it and finishes
     * the host activity, so the user cannot stay on a half-loaded screen.
     */
    public void carregarFotos(){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Carregando fotos");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && !event.isCanceled()) {
                    dialog.dismiss();
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
        // The task is given this fragment and the dialog, and it runs with no arguments.
        new CarregarFotosTask(this, progressDialog).execute(new String[]{});
    }

    /**
     * Each time this page becomes visible, tab icon 6 is swapped for icon 7 if icon 6 is still
     * showing, and the photos are reloaded.
     */
    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        if (visible)
        {
            try {
                if(CadastroCurriculo.tabIcons.get(tabIndexDocumentos).getVisibility() == View.VISIBLE) {
                    CadastroCurriculo.tabIcons.get(tabIndexDocumentos).setVisibility(View.GONE);
                    CadastroCurriculo.tabIcons.get(tabIndexProximo).setVisibility(View.VISIBLE);
                }
                // Runs on every visible hint, not only the first, so returning to the tab fetches
                // the photos again.
                carregarFotos();
            } catch(NullPointerException e) {}
        }
    }

    /**
     * The excluirFoto flag follows the button that was tapped: true for the add button, false for
     * the edit button.
     */
    public void configurarBotoesFoto(final FrameLayout preview, final Button btnAdicionar, final Button btnEditar,
                                     final ImageView imagem, final String nome){

        btnAdicionar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mostrarOpcoesFoto(preview, btnAdicionar, btnEditar, imagem, nome, true);
            }

        });

        btnEditar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mostrarOpcoesFoto(preview, btnAdicionar, btnEditar, imagem, nome, false);
            }

        });
    }

    /**
     * The add button (excluirFoto true) offers two options, camera and gallery. The edit button
     * offers three, adding delete. The grid always has three columns; only the adapter count
     * changes.
     */
    private void mostrarOpcoesFoto(final FrameLayout preview, final Button btnAdicionar, final Button btnEditar,
                                   final ImageView imagem, final String nome, final boolean excluirFoto){
        int opCount = 3;
        if(excluirFoto){
            opCount = 2;
        }
        com.orhanobut.dialogplus.GridHolder gridHolder = new com.orhanobut.dialogplus.GridHolder(3);

        GridDialogAdapter adapter = new GridDialogAdapter(getActivity(), opCount);
        com.orhanobut.dialogplus.DialogPlus dialog = com.orhanobut.dialogplus.DialogPlus.newDialog(getActivity())
                .setContentHolder(gridHolder)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setAdapter(adapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(com.orhanobut.dialogplus.DialogPlus dialog, Object item, View view, int position) {
                        // The slot is stored before the branch below, so that results arriving
                        // later know their target. A dialog dismissed without a choice leaves the
                        // previous values unchanged.
                        currentImageView = imagem;
                        nomeFoto = nome;
                        currentAddButton = btnAdicionar;
                        currentEditButton = btnEditar;
                        currentPreview = preview;

                        // 0: camera, 1: gallery, 2: delete (only offered when opCount is 3)
                        if(position == 0){
                            dialog.dismiss();
                            // Checks all three permissions and stops at the first one that is not
                            // granted. The local shadows the field.
                            boolean permissoesConcedidas = true;
                            String[] permissoes = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA};
                            for(int i = 0; i < permissoes.length; i++){
                                if(android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), permissoes[i]) != PackageManager.PERMISSION_GRANTED){
                                    permissoesConcedidas = false;
                                    break;
                                }
                            }
                            if(!permissoesConcedidas) {
                                List<Integer> mensagems = new ArrayList<Integer>();
                                PreferenceStore preferenceStore = new PreferenceStore(getActivity());
                                // The key stays "" until onRequestPermissionsResult marks a
                                // permanent denial. Until then the dialog shows the camera message
                                // with a continue button; afterwards it shows the settings message
                                // with a settings button.
                                String primeiroAcesso = preferenceStore.getValue("configura\u00e7\u00f5es");
                                if(primeiroAcesso.equals("")) {
                                    mensagems.add(R.string.permissao_camera);
                                    PermissionDialog permissionDialog = new PermissionDialog(CadastroDocumentosFragment.this, permissoes);
                                    permissionDialog.createBuilder();
                                    permissionDialog.addMessages(mensagems, getActivity());
                                    permissionDialog.addContinueButton();
                                    permissionDialog.show();
                                } else {
                                    mensagems.add(R.string.permissao_camera_settings);
                                    PermissionDialog permissionDialog = new PermissionDialog(CadastroDocumentosFragment.this, permissoes);
                                    permissionDialog.createBuilder();
                                    permissionDialog.addMessages(mensagems, getActivity());
                                    permissionDialog.addSettingsButton();
                                    permissionDialog.show();
                                }
                            } else {
                                abrirCamera();
                            }
                        } else if(position == 1){
                            dialog.dismiss();
                            // "editar" makes the edit button show once the upload finishes.
                            acaoFoto = "editar";
                            abrirGaleria();
                        } else if(position == 2 && !excluirFoto) {
                            dialog.dismiss();
                            // "adicionar" makes the add button show once the slot has been
                            // cleared.
                            acaoFoto = "adicionar";
                            deletarFoto();
                        }
                    }
                })
                .setExpanded(false)
                .create();
        dialog.show();
    }

    /**
     * The CameraHelper is kept in a field because onActivityResult reads the photo URI from it.
     */
    public void abrirCamera(){
        acaoFoto = "editar";
        cameraHelper = new CameraHelper(this);
        cameraHelper.takePhoto();
    }

    /**
     * A new progress dialog replaces the field. Pressing back dismisses it and cancels the delete
     * task if it is still running. The file name is the slot type plus ".jpg", for example
     * "veiculo.jpg".
     */
    public void deletarFoto(){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Deletando foto...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && !event.isCanceled()) {
                    dialog.dismiss();
                    if(deleteTask != null && (deleteTask.getStatus() == AsyncTask.Status.RUNNING)) {
                        deleteTask.cancel(true);
                    }
                    return true;
                }
                return false;
            }
        });
        deleteTask = new DeletePhotoTask(this, progressDialog, (nomeFoto + ".jpg"));
        deleteTask.execute(new String[]{});
    }

    /**
     * Opens a chooser for any image content. The result comes back under requestGallery.
     */
    public void abrirGaleria(){
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(getIntent, "Selecionar foto");

        startActivityForResult(chooserIntent, requestGallery);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Clearing currentImageView on any cancelled request makes limparFotoAtual and
        // finalizarUpload do nothing until a new option is chosen.
        if(resultCode == Activity.RESULT_CANCELED){
            currentImageView = null;
        } else if (requestCode == requestGallery && resultCode == Activity.RESULT_OK) {
            Uri imageUri = data.getData();
            Bitmap bitmap = null;
            try {
                bitmap = android.provider.MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
            } catch (java.lang.OutOfMemoryError e){
                mostrarErroMemoria();
            } catch (Exception e){
                mostrarErro("N\u00e3o conseguimos abrir sua foto. Tente novamente.", "foto");
            }
            // Only a decoded photo is sent; a failure above has already told the user.
            if (bitmap != null) enviarFoto(bitmap);
        } else if(requestCode == requestCamera && cameraHelper != null){
            Bitmap bitmap = null;
            try {
                bitmap = android.provider.MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), cameraHelper.getPhotoUri());
            } catch (java.lang.OutOfMemoryError e){
                mostrarErroMemoria();
            } catch (Exception e){
                mostrarErro("N\u00e3o conseguimos abrir sua foto. Tente novamente.", "foto");
            }
            if (bitmap != null) enviarFoto(bitmap);
        }
    }

    /**
     * Uses the context saved in onAttach; if none has been saved, no warning is shown.
     */
    public void mostrarErroMemoria(){
        if(context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Aviso");
            builder.setMessage("Mem\u00f3ria insuficiente para carregar sua foto. Tente fechar alguns aplicativos e tente novamente.");
            builder.setPositiveButton("ok", null);
            builder.create().show();
        }
    }

    /**
     * Loads the uploaded image into the slot that was selected and closes the upload dialog once
     * Picasso is done, whether the image loaded or not; an image that does not load is said.
     */
    public void carregarImagemDialog(String url, final Dialog dialog){
        try {
            Picasso.with(getActivity()).load(url)
                    .resize(132, 132).skipMemoryCache().centerCrop().transform(new RoundedTransformation(132, 0))
                    .into(currentImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            fecharDialog(dialog);
                        }

                        @Override
                        public void onError() {
                            fecharDialog(dialog);
                            mostrarErro("Sua foto foi enviada, mas n\u00e3o conseguimos exibi-la.", "foto");
                        }
                    });
        } catch (Exception e){
            fecharDialog(dialog);
            mostrarErro("Sua foto foi enviada, mas n\u00e3o conseguimos exibi-la.", "foto");
        }
    }

    /**
     * Dismisses only a dialog that exists and is still showing, so calling it twice is harmless.
     */
    public void fecharDialog(Dialog dialog){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Shows an indeterminate progress dialog whose cancel button cancels the running upload. A
     * touch outside does not close it. Each call starts a new DocumentUploadTask for the current
     * nomeFoto and replaces the uploadTask field, so cancel reaches only the latest task.
     */
    public void enviarFoto(Bitmap imageFile){
        View progressView = getActivity().getLayoutInflater().inflate(R.layout.layout_progressbardocs, null);
        ProgressBar progressbar = ((ProgressBar)progressView.findViewById(R.id.progress));
        progressbar.setIndeterminate(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Carregando foto...");
        builder.setView(progressView);
        builder.setPositiveButton("cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(uploadTask != null) {
                    uploadTask.cancel(true);
                }
            }
        });
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        uploadTask = new DocumentUploadTask(this, nomeFoto, dialog);
        uploadTask.execute(new Bitmap[]{imageFile});
    }

    /**
     * Empties the current slot after a delete: the buttons follow acaoFoto, the image is cleared
     * and the preview stops opening the viewer. It does nothing if a cancel has cleared
     * currentImageView.
     */
    public void limparFotoAtual(){
        if(currentImageView != null) {
            alternarBotoes(currentEditButton, currentAddButton, acaoFoto);
            currentImageView.setImageBitmap(null);
            currentPreview.setOnClickListener(null);
        }
    }

    /**
     * Toggles the current slot's buttons, loads the uploaded image and reattaches the viewer
     * listener, which an empty slot had lost. A nome that is not one of the four slot types
     * reattaches nothing.
     */
    public void finalizarUpload(String nome, String url, Dialog dialog, Bitmap imageFile){
        if(currentImageView != null) {
            alternarBotoes(currentEditButton, currentAddButton, acaoFoto);
            carregarImagemDialog(url, dialog);
            if(nome.equals("autonomo")) {
                configurarPreview(previewAutonomo, "autonomo");
            } else if(nome.equals("veiculo")) {
                configurarPreview(previewVeiculo, "veiculo");
            } else if(nome.equals("certificado01")) {
                configurarPreview(previewCertificado01, "certificado01");
            } else if(nome.equals("certificado02")) {
                configurarPreview(previewCertificado02, "certificado02");
            }
        }
    }

    /**
     * Dismisses the progress dialog only while it is showing and still has a window.
     */
    public void fecharProgresso(){
        if(progressDialog != null && progressDialog.isShowing()){
            if (progressDialog.getWindow() != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Closes any progress dialog first. With acao "links", retry reloads the photos and cancel
     * finishes the host activity. For any other acao, such as "foto", both buttons only close the
     * alert. No alert appears without a saved context.
     */
    public void mostrarErro(final String erro, final String acao){
        fecharProgresso();
        if(context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Aviso");
            builder.setMessage(erro);
            builder.setPositiveButton("tentar novamente", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (acao != null && acao.equals("links")) {
                        carregarFotos();
                    }
                }
            });
            builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (acao != null && acao.equals("links")) {
                        getActivity().finish();
                    }
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        // Closes whichever progress dialog is current so it is not left on screen after the
        // fragment is destroyed.
        super.onDestroy();
        fecharProgresso();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissoesConcedidas = true;
        if(requestCode == requestPermissions){
            for(int i = 0; i < permissions.length; i++){
                if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                    permissoesConcedidas = false;
                    boolean naoPerguntarMais = !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                    if(naoPerguntarMais){
                        // Permanently denied: next time the user is sent to the app settings
                        PreferenceStore preferenceStore = new PreferenceStore(getActivity());
                        preferenceStore.putValue("configura\u00e7\u00f5es", "configura\u00e7\u00f5es");
                    } else {
                        new PreferenceStore(getActivity()).putValue("configura\u00e7\u00f5es", "");
                    }
                    break;
                }
            }
            if(permissoesConcedidas){
                acaoFoto = "editar";
                abrirCamera();
            }
        }
    }

    /**
     * Requests only the permissions that are missing, under code 124, and returns whether all of
     * them were already granted when called. It sets the field as a side effect. The answer to the
     * request arrives later in onRequestPermissionsResult.
     */
    public boolean verificarPermissoes(Activity contexto, String[] permissoes){
        List<String> permissaoResultados = new ArrayList<String>();
        permissoesConcedidas = true;
        for(int i = 0; i < permissoes.length; i++){
            if(android.support.v4.content.ContextCompat.checkSelfPermission(contexto, permissoes[i]) != PackageManager.PERMISSION_GRANTED){
                permissoesConcedidas = false;
                permissaoResultados.add(permissoes[i]);
            }
        }
        if(permissaoResultados.size() > 0){
            String[] permissoesArray;
            permissoesArray = permissaoResultados.toArray(new String[permissaoResultados.size()]);
            requestPermissions(permissoesArray, requestPermissions);
        }
        return permissoesConcedidas;
    }
}
