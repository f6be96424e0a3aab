/*
 * Screen with no layout that deletes the Gasto whose id arrives in the EXTRA_ID_GASTO extra,
 * confirms with a toast, cancels notification 21 and closes at once.
 */
package cicero.minhasfinancas.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Gastos;

public class ActExcluirGasto extends ActBase {

    public static final String EXTRA_ID_GASTO = "id_gasto";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_ID_GASTO)) {
                Gastos gastos = new Gastos();
                gastos.Delete(extras.getLong(EXTRA_ID_GASTO));
                gastos.Dispose();

                Toast.makeText(this, R.string.excluido_sucesso, Toast.LENGTH_SHORT).show();
            }
        }

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelled even when no id extra was present.
        mNotificationManager.cancel(21);

        // Finishes inside onCreate, so the screen never stays open.
        finish();
    }
}
