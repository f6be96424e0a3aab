package cicero.minhasfinancas.dialog.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom sheet that draws its own title, message and buttons from dialog_bottom_sheet and reports
 * results through a ResultReceiverIon and EventBus events.
 */
public class BottomSheetDialogFragmentBase extends BottomSheetDialogFragment {

    // Tag de Log
    protected String logTag = "DialogFragmentBase";

    // Textos dos botões positivo e negativo (podem ser nulos, mas não podem ser do StringRes, pois serão tratados no onCreate)
    private String positiveText = null, negativeText = null;

    // Título e mensagem do BottomSheet
    private String title, message;

    // Resource Id do layout obtido via Argumentos
    private int layoutResId = -1;

    // Objetos de View Custom e seu Container de Frame (removido do contentPanel)
    private View customView;

    // Refs to views from the Layout
    private View viewSlider, contentPanel, buttonPanel, titleTemplate;
    private FrameLayout customPanel, customFrame;
    private ImageView iconView;
    private TextView titleView, messageView;
    private Button positiveButton, negativeButton, neutralButton;

    // Diálogo de progresso
    private ProgressDialog progressDialog;

    // Objetos com os receivers globais de dismiss e result
    private ResultReceiverIon resultReceiver;

    // Flag de controle para saber se a dialog está sendo dismissed devido a um click, porém com interceptação de estado
    private boolean dismissing = false;

    /**
     * Resource ids are turned into strings here, so -1 marks a text as absent and stores null;
     * layoutResId -1 means no custom view.
     */
    public static Bundle createArguments(@StringRes int titleResId, @StringRes int messageResId, @LayoutRes int layoutResId, @StringRes int positiveTextId, @StringRes int negativeTextId, ResultReceiverIon resultReceiver) {
        Bundle bundle = new Bundle();

        bundle.putInt("view_key", layoutResId);
        bundle.putString("title_key", titleResId != -1 ? UIUtils.getString(titleResId) : null);
        bundle.putString("message_key", messageResId != -1 ? UIUtils.getString(messageResId) : null);
        bundle.putString("positive_button_key", positiveTextId != -1 ? UIUtils.getString(positiveTextId) : null);
        bundle.putString("negative_button_key", negativeTextId != -1 ? UIUtils.getString(negativeTextId) : null);
        bundle.putParcelable("result_receiver_key", resultReceiver);

        return bundle;
    }

    /**
     * Same keys as createArguments, but texts are stored as given.
     */
    public static Bundle createArgumentsFromStrings(@NonNull String title, String message, @LayoutRes int layoutResId, String positiveBtnText, String negativeBtnText, ResultReceiverIon resultReceiver) {
        Bundle bundle = new Bundle();

        bundle.putInt("view_key", layoutResId);
        bundle.putString("title_key", title);
        bundle.putString("message_key", message);
        bundle.putString("positive_button_key", positiveBtnText);
        bundle.putString("negative_button_key", negativeBtnText);
        bundle.putParcelable("result_receiver_key", resultReceiver);

        return bundle;
    }

    /**
     * dismissing forces the close through even when isPositiveBlocked returns true.
     */
    private void onPositiveClick(View v) {

        // Verifica se o fechamento é permitido ou deve ser ignorado
        boolean ignoreClose = (dismissing || !isPositiveBlocked()) ? false : true;

        // Se o fechamento estiver permitido, dispara o evento de resultado positivo
        if (!ignoreClose) {
            sendPositiveResult();
            // Receiver result is sent before the event, and both before the sheet closes.
            EventBus.getDefault().post(new BottomSheetPositiveEvent(getTag(), getPositiveResultData()));
            // Encerra a Dialog, caso esteja permitido
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * Subclasses override to attach data to BottomSheetPositiveEvent; null by default.
     */
    protected Bundle getPositiveResultData() {
        return null;
    }

    /**
     * Unlike the positive path, there is no dismissing override here.
     */
    private void onNegativeClick(View v) {

        if(!isNegativeBlocked()) {
            sendNegativeResult();
            EventBus.getDefault().post(new BottomSheetNegativeEvent(getTag(), getNegativeResultData()));
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * Subclasses return true to keep the sheet open when the negative button is clicked.
     */
    public boolean isNegativeBlocked() {
        return onNegativeButtonClick();
    }

    protected Bundle getNegativeResultData() {
        return null;
    }

    /**
     * Inner class, so each event holds a reference to its fragment.
     */
    public class BottomSheetPositiveEvent{
        public BottomSheetPositiveEvent(String tag, Bundle data) {
            this.tag = tag;
            this.data = data;
        }

        public final String tag;
        public final Bundle data;
    }

    /**
     * Carries no data; the constructor arguments are not stored.
     */
    public class BottomSheetNegativeEvent {
        public BottomSheetNegativeEvent(String tag, Bundle data) {
        }
    }

    /**
     * Subclasses return true to keep the sheet open on a positive click, unless dismiss() was
     * called.
     */
    public boolean isPositiveBlocked() {
        return onPositiveButtonClick();
    }

    /**
     * Chamado ao clicar no botão positivo; retornar true mantém a janela aberta
     * (por exemplo, quando o valor digitado é inválido)
     */
    public boolean onPositiveButtonClick() {
        return false;
    }

    /**
     * Chamado ao clicar no botão negativo; retornar true mantém a janela aberta
     */
    public boolean onNegativeButtonClick() {
        return false;
    }

    /**
     * Missing title or message become empty strings and are then hidden in onCreateView.
     */
    private void readArguments() {
        // Obtém os argumentos da View (se houver)
        if (getArguments() != null) {
            // Obtém o título da View (se houver)
            title = getArguments().getString("title_key", "");

            // Obtém o conteúdo da mensagem da View (se houver)
            message = getArguments().getString("message_key", "");

            // Obtém o ID do Layout a ser exibido
            layoutResId = getArguments().getInt("view_key", -1);

            if (getArguments().containsKey("positive_button_key")) {
                positiveText = getArguments().getString("positive_button_key");
            }

            if (getArguments().containsKey("negative_button_key")) {
                negativeText = getArguments().getString("negative_button_key");
            }

            // Only a ResultReceiverIon is kept; any other Parcelable is ignored.
            if (getArguments().containsKey("result_receiver_key")) {
                Parcelable parcel = getArguments().getParcelable("result_receiver_key");
                if (parcel instanceof ResultReceiverIon) {
                    resultReceiver = (ResultReceiverIon) parcel;
                }
            }
        }
    }

    protected void onFileNotPicked() {
        onFileSelectionCanceled();
    }

    protected void onFilePicked(DocumentFile file) {
        onFileSelected(file);
    }

    /**
     * Arquivo escolhido no seletor aberto por {@link #openFilePicker(String, String)}
     */
    protected void onFileSelected(DocumentFile file) {
    }

    /**
     * O seletor de arquivos foi fechado sem escolha
     */
    protected void onFileSelectionCanceled() {
    }

    /**
     * Abre o seletor de arquivos; uma extensão informada define o tipo no lugar do mime.
     * O resultado chega em {@link #onFileSelected(DocumentFile)}.
     */
    public void openFilePicker(String mime, String extension) {
        if (!TextUtils.isEmpty(extension)) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (mime == null) {
            throw new IllegalArgumentException("Mimetype cannot be null or empty");
        }

        Intent intent = FileUtils.openDocumentIntent(mime, AppDirectoryManager.getInstance().getStartDirectory());
        startActivityForResult(intent, 311);
    }

    protected void onCustomViewReady(View customView, Bundle args) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null context means the fragment is detached, so no DocumentFile can be made.
        if(getContext() == null){
            return;//attempted to use a destroyed activity
        }

        switch (requestCode) {
            // Request code 311 is the file pick result; 312 is the one started by startCreateFile.
            case 311:
                Uri resUri;
                // A null uri covers both a cancelled picker and an empty result.
                if ((resUri = FileUtils.getResultUri(requestCode, resultCode, data, 311)) != null) {
                    onFilePicked(DocumentFile.fromSingleUri(getContext(), resUri));
                } else {
                    onFileNotPicked();
                }
                break;

            case 312:
                Uri createdUri;
                if ((createdUri = FileUtils.getResultUri(requestCode, resultCode, data, 312)) != null) {
                    onFileCreated(DocumentFile.fromSingleUri(getContext(), createdUri));
                } else {

                    onFileCreationCancelled();
                }
                break;
        }
    }

    protected void onFileCreated(DocumentFile createdUri) {
    }

    protected void onFileCreationCancelled() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtém os argumentos passados
        readArguments();

    }

    /**
     * Valid only after onCreateView, since positiveButton is null before that.
     */
    public void clickPositive() {
        positiveButton.performClick();
    }

    protected void dismissProgress() {
        if (isAdded() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Every view found below must exist in dialog_bottom_sheet, as each is used without a null
     * check.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Infla o layout do BottomSheet
        View content = inflater.inflate(R.layout.dialog_bottom_sheet, container, false);

        // Localizar as refs para as views do layout
        viewSlider = content.findViewById(R.id.viewSlider);
        contentPanel = content.findViewById(R.id.contentPanel);
        messageView = content.findViewById(android.R.id.message);
        buttonPanel = content.findViewById(R.id.buttonPanel);
        customPanel = content.findViewById(R.id.customPanel);
        customFrame = content.findViewById(R.id.custom);
        titleTemplate = content.findViewById(R.id.title_template);
        iconView = content.findViewById(android.R.id.icon);
        titleView = content.findViewById(R.id.alertTitle);

        // Pega as refs para os botões
        positiveButton = content.findViewById(android.R.id.button1);
        negativeButton = content.findViewById(android.R.id.button2);
        neutralButton = content.findViewById(android.R.id.button3);

        // Esconde o ícone e o neutral button
        iconView.setVisibility(View.GONE);
        neutralButton.setVisibility(View.GONE);

        // Define o título do BottomSheet
        if (TextUtils.isEmpty(title)) {
            titleTemplate.setVisibility(View.GONE);
        }else{
            titleView.setText(title);
        }

        // Define a mensagem do BottomSheet
        if (TextUtils.isEmpty(message)) {
            contentPanel.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }

        // Define o texto e exibe o botão positivo
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        // Define o texto e exibe o botão negativo
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // Caso nenhum dos botões esteja visível, esconde o layout dos botões
        if (positiveButton.getVisibility() == View.GONE && negativeButton.getVisibility() == View.GONE && neutralButton.getVisibility() == View.GONE) {

            // Esconde o layout dos botões
            buttonPanel.setVisibility(View.GONE);

            // Exibe o ícone de Slider no topo
            viewSlider.setVisibility(View.VISIBLE);

        } else {

            // Esconde o ícone de Slider do topo, pois o mesmo ficará embutido junto da área do botão
            viewSlider.setVisibility(View.GONE);
        }

        // Inflar o Custom View (se houver)
        if (layoutResId != -1) {
            // Obter o inflater do contexto
            customView = LayoutInflater.from(getContext()).inflate(layoutResId, null);

            // Jogar o custom view como filho dentro do customFrame
            customFrame.addView(customView);

            // Chamar o método de inicialização do custom view
            onCustomViewReady(customView, getArguments());
        }

        // Definir onClick para os botões
        positiveButton.setOnClickListener(this::onPositiveClick);
        negativeButton.setOnClickListener(this::onNegativeClick);

        // Retornar o conteúdo preenchido
        return content;
    }

    /**
     * Returns null when no custom layout was given; the cast to T is unchecked.
     */
    public <T extends View> T findCustomView(@IdRes int viewId) {
        if (customView != null) {
            return customView.findViewById(viewId);
        } else {
            return null;
        }
    }

    /**
     * Mesma busca de {@link #findCustomView(int)}
     */
    public <T extends View> T findView(@IdRes int viewId) {
        return findCustomView(viewId);
    }

    /**
     * Procura a view no conteúdo personalizado e, se não achar, na janela inteira (título, botões)
     */
    public <T extends View> T findViewById(@IdRes int viewId) {
        T view = findCustomView(viewId);
        if (view == null && getView() != null) {
            view = getView().findViewById(viewId);
        }
        return view;
    }

    /**
     * Expects the DialogInterface.BUTTON_* constants; any other value gives null.
     */
    public Button getButton(int buttonId) {
        switch (buttonId) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButton;
            default:
                return null;
        }
    }

    protected final void hideViewSlider() {
        if (viewSlider != null) {
            viewSlider.setVisibility(View.GONE);
        }
    }

    protected final void clearCustomPanelPadding(){
        if (customPanel != null){
            customPanel.setPadding(0,0,0,0);
        }
    }

    /**
     * Sends the extra data stored under result_receiver_data_key, or null if absent.
     */
    protected void sendNegativeResult() {
        if (resultReceiver != null) {
            // Obter os dados enviados através da abertura da Activity
            Bundle data;
            if (getArguments() != null && getArguments().containsKey("result_receiver_data_key")) {
                data = getArguments().getBundle("result_receiver_data_key");
            } else {
                data = null;
            }
            resultReceiver.send(Activity.RESULT_CANCELED, data);
        }
    }

    protected void sendPositiveResult() {
        if (resultReceiver != null) {
            // Obter os dados enviados através da abertura da Activity
            Bundle data;
            if (getArguments() != null && getArguments().containsKey("result_receiver_data_key")) {
                data = getArguments().getBundle("result_receiver_data_key");
            } else {
                data = null;
            }
            resultReceiver.send(Activity.RESULT_OK, data);
        }
    }

    public void setResultReceiver(ResultReceiverIon resultReceiver) {
        this.resultReceiver = resultReceiver;
    }

    /**
     * Uses commit, so it must not be called after the host state has been saved.
     */
    public void showFragment(FragmentManager manager, String tag){
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }

    /**
     * The progress dialog is indeterminate and cannot be cancelled by the user.
     */
    protected void showProgress() {

        // Exibe o ProgressDialog
        progressDialog = ProgressDialog.show(getActivity(), "", Html.fromHtml(getString(getWaitMessageRes())), true, false);
    }

    @StringRes
    public int getWaitMessageRes() {
        return R.string.please_wait;
    }

    /**
     * A non-empty extension overrides the given mime; an unknown extension yields null and the
     * call throws.
     */
    public void startCreateFile(String mime, String defaultExtension) {

        // Guard For Mimetype
        if (!TextUtils.isEmpty(defaultExtension)) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(defaultExtension);
        }
        if (mime == null) {
            throw new IllegalArgumentException("Mimetype cannot be null or empty");
        }

        AppDirectoryManager directoryMgr = AppDirectoryManager.getInstance();
        Uri uri = directoryMgr.getDefaultUri();

        // Obter o Content URI para criação de arquivo
        Intent newFileIntent = FileUtils.openDocumentIntent(mime, uri);

        // Iniciar a interação para Criar um Documento
        startActivityForResult(newFileIntent, 312);
    }

    /**
     * Never assigned in this class, so onDismiss only notifies it if a subclass sets it.
     */
    private ResultReceiverIon dismissReceiver;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissReceiver != null && dismissReceiver.getListener() != null) {
            dismissReceiver.getListener().onResultReceived(dismissReceiver, Activity.RESULT_CANCELED, null, true);
        }
    }

    /**
     * Dismissing runs the positive click path, so a programmatic dismiss also sends the positive
     * result and event.
     */
    @Override
    public void dismiss() {
        dismissing = true;
        positiveButton.performClick();
        super.dismiss();
    }
}
