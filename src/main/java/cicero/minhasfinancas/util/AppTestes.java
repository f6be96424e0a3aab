/*
 * Static shortcuts that start balance generation through TaskGerarSaldo and request the receipt
 * upload check through UpdaloadComprovantesReceiver.
 */
package cicero.minhasfinancas.util;

import android.content.Context;

import cicero.minhasfinancas.broadcast.UpdaloadComprovantesReceiver;
import cicero.minhasfinancas.task.TaskGerarSaldo;

public final class AppTestes {

    public static void iniciarGeracaoSaldo() {
        new TaskGerarSaldo().start();
    }

    public static void enviarComprovantes(Context context) {
        UpdaloadComprovantesReceiver.requestImageVerification(context);
    }
}
