package cicero.minhasfinancas.dialog.base;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import br.com.fentanix.libraries.ionmodules.dialog.CustomDialog;

import cicero.minhasfinancas.R;

/**
 * Dialogs built here are returned unshown and cannot be cancelled by back or outside touch.
 */
@SuppressWarnings("unused")
public class ConfirmDialog {

    /**
     * Dialog criada pelos métodos create*, exibida com {@link #show()}
     */
    private final AlertDialog dialog;

    private ConfirmDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Confirmação com textos de recursos; negativeId -1 deixa só o botão positivo
     */
    public static ConfirmDialog create(@NonNull Context context, @StringRes int titleId, @StringRes int messageId, @StringRes int positiveId, @StringRes int negativeId, CustomDialog.ClickListener clickListener) {
        return new ConfirmDialog(createConfirm(context, titleId, messageId, positiveId, negativeId, clickListener));
    }

    /**
     * Confirmação com os botões Sim e Não
     */
    public static ConfirmDialog create(@NonNull Context context, String title, String message, CustomDialog.ClickListener clickListener) {
        return new ConfirmDialog(createYesNo(context, title, message, clickListener));
    }

    /**
     * Confirmação com os textos dos botões informados
     */
    public static ConfirmDialog createWithButtons(@NonNull Context context, String title, String message, String positiveMessage, String negativeMessage, CustomDialog.ClickListener clickListener) {
        return new ConfirmDialog(createConfirm(context, title, message, positiveMessage, negativeMessage, clickListener));
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
    /**
     * Cria uma Dialog com título, conteúdo, textos nos botão positivo e negativo.
     * @param context Contexto atual
     * @param titleId Id do Texto (StringRes) do Título
     * @param messageId Id do Texto (StringRes) do Conteúdo
     * @param positiveId Id do Texto (StringRes) do Botão Positivo
     * @param negativeId Id do Texto (StringRes) do Botão Negativo
     * @param clickListener Class listener
     * @return Retorna a instância da Dialog pronta, mas não exibida
     */
    public static AlertDialog createConfirm(@NonNull Context context, @StringRes int titleId, @StringRes int messageId, @StringRes int positiveId, @StringRes int negativeId, CustomDialog.ClickListener clickListener) {

        // Cria um construtor de Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Exibe o Título da Dialog
        builder.setTitle(titleId);

        // Define o conteúdo da mensagem da Dialog
        builder.setMessage(messageId);

        // Define o texto do botão Positivo e o listener para o click
        builder.setPositiveButton(positiveId, (dialog, which) -> {
            // The return value of onPositiveClick is ignored; the AlertDialog closes after the
            // click anyway.
            if (clickListener != null) {
                clickListener.onPositiveClick();
            }
        });

        // Se houver o texto do botão Negativo, define o botão
        if (negativeId != -1) {

            // Define o texto do botão Negativo e o listener para o click
            builder.setNegativeButton(negativeId, (dialog, which) -> {
                if (clickListener != null) {
                    clickListener.onNegativeClick();
                }
            });
        }

        // Define o conteúdo da mensagem
        builder.setMessage(context.getString(messageId));

        // Impede que o usuário possa fechar o Dialog sem clicar em um dos botões
        builder.setCancelable(false);

        // Cria a Dialog
        return builder.create();
    }

    /**
     * Cria uma Dialog Sim e Não
     * @param context Contexto atual
     * @param titleId TextResId do Título da Dialog
     * @param msgId TextResId do Conteúdo da Dialog
     * @param clickListener ClickListener dos botões
     */
    public static AlertDialog createYesNo(@NonNull Context context, @StringRes int titleId, @StringRes int msgId, CustomDialog.ClickListener clickListener) {
        return createConfirm(context, titleId, msgId, R.string.sim, R.string.nao, clickListener);
    }

    /**
     * Both buttons use the sim and nao string resources.
     */
    public static AlertDialog createYesNo(@NonNull Context context, String title, String message, CustomDialog.ClickListener clickListener) {
        return createConfirm(context, title, message, context.getString(R.string.sim), context.getString(R.string.nao), clickListener);
    }

    public static AlertDialog createConfirm(@NonNull Context context, String title, String message, String positiveMessage, String negativeMessage, CustomDialog.ClickListener clickListener) {

        // Cria um Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Exibe o Título da Dialog
        builder.setTitle(title);

        // Define o conteúdo da mensagem da Dialog
        builder.setMessage(message);

        // Define o texto do botão permitindo continuar e o listener para o click
        builder.setPositiveButton(positiveMessage, (dialog, which) -> {
            if (clickListener != null) {
                clickListener.onPositiveClick();
            }
        });

        // A null or empty negative text leaves the dialog with only the positive button.
        if (!TextUtils.isEmpty(negativeMessage)) {

            // Define o texto do botão cancelar e o listener para o click
            builder.setNegativeButton(negativeMessage, (dialog, which) -> {
                if (clickListener != null) {
                    clickListener.onNegativeClick();
                }
            });
        }

        // Define o conteúdo da mensagem
        builder.setMessage(Html.fromHtml(message));

        // Impede que o usuário possa fechar o Dialog sem clicar em um dos botões
        builder.setCancelable(false);

        // Cria a Dialog
        return builder.create();
    }
}
