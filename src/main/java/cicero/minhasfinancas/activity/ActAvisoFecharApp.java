/*
 * Sets the DEVE_ENTRAR_COM_SENHA preference to true and shows a non-cancelable alert. Its OK
 * button finishes this activity and moves the whole task to the background.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.util.dialog.MFDialog;

public class ActAvisoFecharApp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before the dialog appears, so the flag holds even if OK is never pressed.
		Preferencias.setBooleanPreference("DEVE_ENTRAR_COM_SENHA", true);
		
		MFDialog dialog=new MFDialog(this);
		dialog.setTextButton1(R.string.ok);
		dialog.setIdIcon(R.drawable.ic_alert);
		dialog.setTextTitle(R.string.atencao);
		dialog.setCancelable(false);
		dialog.setOnclickListenerButton1(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				moveTaskToBack(true);
			}
		});
		
		dialog.setTextMessage(R.string.alerta_fechar_app);
		dialog.show();
	}
	
}
