package cicero.minhasfinancas.dialog.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import br.com.fentanix.libraries.ionmodules.dialog.CustomDialog;

/**
 * Builds an AlertDialog whose buttons do not close it by themselves; closing goes through the
 * ClickListener so a click can keep the dialog open.
 */
public class AttachViewDialogBuilder implements CustomDialog.ClickListener {

    // Objeto com a referência para a Dialog montada
    private AlertDialog dialog;

    // Objeto com a referência para a View de conteúdo da Dialog
    private View contentView;

    // Objeto com a referência para o class listener
    private CustomDialog.ClickListener clickListener;

    /**
     * Default listener: returning false lets the dialog dismiss on click.
     */
    @Override
    public boolean onPositiveClick() {
        return false;
    }

    @Override
    public boolean onNegativeClick() {
        return false;
    }

    public AttachViewDialogBuilder(Context context, @LayoutRes int layoutId, String title, String msgContent, String positiveBtn, String negativeBtn, boolean darkTheme) {
        this(context, layoutId, null, title, msgContent, positiveBtn, negativeBtn, darkTheme);
    }

    /**
     * The darkTheme flag is accepted but not read in this constructor.
     */
    public AttachViewDialogBuilder(Context context, @LayoutRes int layoutId, Drawable icon, String title, String msgContent, String positiveBtn, String negativeBtn, boolean darkTheme) {

        // Cria um construtor de Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Define o título da Dialog
        builder.setTitle((title != null && title.length() > 0) ? title : "");

        // Define o Texto do botão Positivo. A confirmação desse botão só pode ser feita no método
        // On botão positivo para podermos validar se podemos ou não fechar a dialog.
        builder.setPositiveButton(positiveBtn, null);

        // Se informar um objeto de ícone, incluir o ícone no dialog
        if(icon != null) {
            builder.setIcon(icon);
        }

        // Se o texto do botão 'Não' foi informado, definir o botão na dialog
        if(negativeBtn != null && negativeBtn.length() > 0) {

            builder.setNegativeButton(negativeBtn, null);
        }

        // Define a mensagem da Dialog, se informada
        if(msgContent != null && msgContent.length() > 0) {

            builder.setMessage(Html.fromHtml(msgContent));
        }

        // Cria a Dialog
        dialog = builder.create();

        // Button views exist only once the dialog is shown, so their click handlers are bound in
        // the show listener.
        dialog.setOnShowListener(this::bindButtons);

        // Obtém a View do Inflater
        contentView = LayoutInflater.from(context).inflate(layoutId, null);

        // Define a View de conteúdo da Dialog
        dialog.setView(contentView);

        // Define este objeto como o Click Listener
        setClickListener(this);
    }

    /**
     * Evento disparado ao clicar no botão positivo.
     * @param view View do botão
     */
    private void onPositiveClicked(View view) {

        // Verifica se o click listener está definido e se o mesmo encerrou com sucesso a ação
        // do botão, para não ter que precisar definir simultaneamente o onClickListener da View
        // na dialog e o ClickListener da própria Dialog.
        if (getClickListener() != null && getClickListener().onPositiveClick()) {
            // A true return from the listener means the click was handled and the dialog stays
            // open.
            return;
        }

        // Fecha o Dialog, sem definir um listener para o OnClick na dialog.
        dialog.dismiss();
    }

    /**
     * Evento disparado ao clicar no botão negativo.
     * @param view View do botão
     */
    private void onNegativeClicked(View view) {

        // Same rule as the positive button: true keeps the dialog open.
        if (getClickListener() != null && getClickListener().onNegativeClick()) {
            return;
        }

        // Fecha o Dialog, sem definir um listener para o OnClick na dialog.
        dialog.dismiss();
    }

    /**
     * Método callback para vincular os botões de ação com os eventos de clique.
     * @param dialogInterface Referência para a AlertDialog
     */
    private void bindButtons(DialogInterface dialogInterface) {

        // Define o evento de clique do botão Positivo
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton yields null for a button that was never set, as when no negative text was
        // given.
        if (button != null) {
            button.setOnClickListener(this::onPositiveClicked);
        }

        // Define o evento de clique do botão Negativo
        button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (button != null) {
            button.setOnClickListener(this::onNegativeClicked);
        }
    }

    /**
     * Método para localizar uma View no conteúdo da Dialog
     * @param resId Id do recurso a ser localizado
     * @return Objeto encontrado (pode ser nulo)
     */
    public View findViewInContent(int resId) {
        // Searches only the inflated custom layout, not the title or button area.
        return contentView.findViewById(resId);
    }

    /**
     * Searches the whole dialog window, including views outside the custom layout.
     */
    public View findViewInDialog(int viewId) {
        return dialog.findViewById(viewId);
    }

    public CustomDialog.ClickListener getClickListener() {
        return clickListener;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setClickListener(CustomDialog.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A -1 id turns the title into null and the other texts into empty strings, which the main
     * constructor treats as absent.
     */
    public AttachViewDialogBuilder(Context context, @LayoutRes int layoutId, @StringRes int titleId, @StringRes int msgContentId, @StringRes int button1TextId, @StringRes int button2TextId, boolean darkTheme) {
        this(context, layoutId, titleId == -1 ? null : context.getString(titleId), msgContentId == -1 ? "" : context.getString(msgContentId),
                button1TextId == -1 ? "" : context.getString(button1TextId), button2TextId == -1 ? "" : context.getString(button2TextId), darkTheme);
    }
}
