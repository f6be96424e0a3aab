/*
 * Opens a share chooser with a prepared support e-mail. The three public methods differ only in
 * the subject text. send fills in the recipient, the subject and an HTML body with the user's
 * e-mail, name, device model and SDK level.
 */
package cicero.minhasfinancas.util.security;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.User;
import cicero.minhasfinancas.manager.UserManager;

/**
 * Pedidos enviados por e-mail ao suporte: licença da versão completa (com o comprovante), licença
 * da promoção e compra de perfis. O e-mail leva o e-mail do usuário, ao qual a licença é vinculada.
 */
public final class EmailUtils {

    /**
     * The only recipient of every request.
     */
    private static final String EMAIL_SUPORTE = "suporte@app.example";

    private EmailUtils() {
    }

    public static void sendLicenseEmail(Activity activity) {
        send(activity, activity.getString(R.string.validacao_licenca));
    }

    public static void sendPromotionLicenseRequest(Activity activity) {
        send(activity, activity.getString(R.string.promocao));
    }

    public static void sendProfileLicenseRequest(Activity activity) {
        send(activity, activity.getString(R.string.novo_perfil_controle));
    }

    private static void send(Activity activity, String assunto) {
        User user = UserManager.getInstance().getUser();
        // Without a logged-in user, both fields are sent empty rather than failing.
        String email = user != null ? user.getEmail() : "";
        String nome = user != null ? user.getNome() : "";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL_SUPORTE});
        // The subject reads as the app name, then " - ", then the request type.
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " - " + assunto);
        // The body is built as HTML and converted with Html.fromHtml, so the br tags become line
        // breaks in the mail text.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("E-mail ........... " + email
                + "<br></br>Nome ........... " + nome
                + "<br></br>Device ............ " + Build.MODEL
                + "<br></br>Android ........... " + Build.VERSION.SDK_INT + "<br></br><br></br>"));
        try {
            // Wrapped in a chooser so the user picks the mail app; when no app can handle it, a
            // short toast is shown instead.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.enviar)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
