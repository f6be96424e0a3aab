package cicero.minhasfinancas.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.fentanix.libraries.ionmodules.dialog.CustomDialog;

import cicero.minhasfinancas.util.ResultReceiverIon;

/**
 * Base for dialogs whose content is built by an AttachViewDialogBuilder; subclasses must create
 * attachViewBuilder in onCreate.
 */
public class DialogFragmentBase extends DialogFragment{

    // Objeto com o receiver para as telas que precisam receber o retorno da Dialog
    protected ResultReceiverIon resultReceiver;

    // Objeto para a construção de Dialogs com o conteúdo dinâmico
    protected AttachViewDialogBuilder attachViewBuilder;

    // Objetos com os receivers globais de dismiss e result
    private ResultReceiverIon dismissReceiver;

    private boolean positiveDismissed = false;

    /**
     * Button texts are stored only when non-empty, so a missing key means no text was given.
     */
    public static Bundle createArguments(@NonNull String title
                                        , @NonNull String message
                                        , String positiveBtnText
                                        , String negativeBtnText
                                        , ResultReceiverIon resultReceiver){
        Bundle bundle = new Bundle();

        bundle.putString("message_key", message);
        bundle.putString("title_key", title);

        // Definição dos receivers
        if (resultReceiver != null) {
            bundle.putParcelable("result_receiver_key", resultReceiver);

            // Define os dados adicionais (se houver)
            if (resultReceiver.getExtras() != null) {
                // Receiver extras are copied into the arguments and sent back with every result.
                bundle.putBundle("result_receiver_data_key", resultReceiver.getExtras());
            }
        }

        // Definição do texto do botão positivo, se informado
        if (!TextUtils.isEmpty(positiveBtnText)) {
            bundle.putString("positive_key", positiveBtnText);
        }

        // Definição do texto do botão negativo, se informado
        if (!TextUtils.isEmpty(negativeBtnText)) {
            bundle.putString("negative_key", negativeBtnText);
        }

        return bundle;
    }

    /**
     * Procura uma View dentro do Layout da Dialog
     * @param resId ID da View a ser procurada
     */
    public <V extends View> V findView(int resId){
        // Returns null until a subclass sets attachViewBuilder; the cast is unchecked.
        return attachViewBuilder == null ? null : (V) attachViewBuilder.findViewInContent(resId);
    }

    public void setResultReceiver(ResultReceiverIon resultReceiverIon) {
        resultReceiver = resultReceiverIon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the result receiver is kept from the arguments; the other reads have no effect.
        if(getArguments() != null) {

            // Lê os dados recebidos via argumentos
            getArguments().getString("title_key");
            getArguments().getString("message_key");

            if (getArguments().containsKey("positive_key")) {
                getArguments().getString("positive_key");
            }

            if (getArguments().containsKey("negative_key")) {
                getArguments().getString("negative_key");
            }

            if (getArguments().containsKey("result_receiver_key")) {
                Parcelable parcelable = getArguments().getParcelable("result_receiver_key");
                if(parcelable instanceof ResultReceiverIon) {
                    resultReceiver = (ResultReceiverIon) parcelable;
                }
            }
        }
    }

    /**
     * Método utilizado para exibir o fragment na Activity atual.
     * @param manager Objeto Gerenciado de Fragments
     * @param tag Tag a ser utilizada
     */
    public void showFragment(FragmentManager manager, String tag){
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissReceiver != null && dismissReceiver.getListener() != null) {
            dismissReceiver.getListener().onResultReceived(dismissReceiver, Activity.RESULT_CANCELED, null, true);
        }
    }

    /**
     * A programmatic dismiss first runs the positive path, and positiveDismissed makes it ignore
     * isPositiveBlocked.
     */
    @Override
    public void dismiss() {
        if(attachViewBuilder != null && attachViewBuilder.getClickListener() != null) {
            positiveDismissed = true;
            attachViewBuilder.getClickListener().onPositiveClick();
        }

        super.dismiss();
    }

    /**
     * The listener set here replaces the builder's default so results reach resultReceiver and
     * blocking is honoured.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Verifica se o builder da Dialog foi definido no onCreate() das classes filhas
        if(attachViewBuilder == null){
            throw new IllegalStateException("O objeto mAttachViewDialogBuilder não foi definido no onCreate()");
        }

        // Define o evento ClickListener nos eventos de clicks dos botões na Dialog
        attachViewBuilder.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public boolean onPositiveClick() {
                // Verifica se a ação Positiva está bloqueada, ignorando esta verificação
                // caso o usuário tenha disparado o dismiss manualmente.
                boolean positiveBlocked = (positiveDismissed || !isPositiveBlocked()) ? false : true;

                // Verifica se o Receiver foi definido
                if (resultReceiver != null && !positiveBlocked) {
                    // Obter os dados enviados através da abertura da Activity
                    Bundle data;
                    if (getArguments() != null && getArguments().containsKey("result_receiver_data_key")) {
                        data = getArguments().getBundle("result_receiver_data_key");
                    } else {
                        data = null;
                    }
                    resultReceiver.send(Activity.RESULT_OK, data);
                }
                // True keeps the dialog open, per the builder's rule.
                return positiveBlocked;
            }

            @Override
            public boolean onNegativeClick() {
                // Verifica se a ação Negativa está bloqueada ou não
                boolean negativeBlocked = isNegativeBlocked();

                // Verifica se o Receiver foi definido
                if (resultReceiver != null && !negativeBlocked) {
                    // Obter os dados enviados através da abertura da Activity
                    Bundle data;
                    if (getArguments() != null && getArguments().containsKey("result_receiver_data_key")) {
                        data = getArguments().getBundle("result_receiver_data_key");
                    } else {
                        data = null;
                    }
                    resultReceiver.send(Activity.RESULT_CANCELED, data);
                }

                // When blocked, no result is sent and the dialog stays open.
                return negativeBlocked;
            }
        });

        // Retorna a instância da Dialog
        return attachViewBuilder.getDialog();
    }

    /**
     * Subclasses return true to keep the dialog open on positive click, for example while input is
     * invalid.
     */
    public boolean isPositiveBlocked() {
        return false;
    }

    public boolean isNegativeBlocked() {
        return false;
    }
}
