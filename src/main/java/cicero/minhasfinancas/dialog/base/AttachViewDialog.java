package cicero.minhasfinancas.dialog.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class AttachViewDialog extends DialogFragment {

    /**
     * Objeto responsável por prover a construção da Dialog
     */
    private AttachViewDialogBuilder dialogBuilder;

    /**
     * Reads every setting from the arguments, so this fragment must be created with a Bundle
     * holding at least view_key and positive_button_key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Obtém o ID do Layout a ser exibido
        int layoutId = args.getInt("view_key");

        // Obtém o ID do Título, se houver
        int titleId = args.getInt("title_key");

        // Obtém o ID do Texto do Conteúdo, se houver
        int contentId = args.getInt("content_text_key", -1);

        // Obtém o ID do Texto do Botão Positivo
        int positiveId = args.getInt("positive_button_key");

        // Obtém o ID do Texto do Botão Negativo, se houver
        int negativeId = args.getInt("negative_button_key", -1);

        // Obtém se o tema de cores da View da Dialog será escuro (Dark Theme) ou não
        boolean darkTheme = args.getBoolean("dark_theme_key", false);

        // Cria o objeto de construção da Dialog com todos os parâmetros informados
        dialogBuilder = new AttachViewDialogBuilder(getActivity(), layoutId, titleId, contentId, positiveId, negativeId, darkTheme);
    }

    /**
     * Relies on onCreate having built dialogBuilder; the builder already has its view and buttons
     * attached.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retorna a instância da Dialog
        return dialogBuilder.getDialog();
    }
}
