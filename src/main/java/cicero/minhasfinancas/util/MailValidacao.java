/*
 * Collects a validation key, a mode and device details (maker, model, Android ID) into multi-line
 * text, logging a debug line before and after.
 */
package cicero.minhasfinancas.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cicero.minhasfinancas.App;

public class MailValidacao 
{
	private Context context;
	public MailValidacao(Context context)
	{
		this.context = context;
	}
	
	public void send(String chave, String modo)
	{
		Log.d("MailValidacao", "Enviando email...");
		try
		{
		    String manufacturer = Build.MANUFACTURER;
		    String model = Build.MODEL;

		    // Each entry after the first begins with a newline.
		    StringBuilder buffer = new StringBuilder();
		    buffer.append("Validacao chave:  " + chave );
		    buffer.append("\n Modelo:  " + model );
		    buffer.append("\n Fabricante:  " + manufacturer );
		    buffer.append("\n Android ID:  " + App.getAndroidID() );
		    buffer.append("\n Modo:  " + modo );
		    Log.d("MailValidacao", "Email enviado!");
		}
		catch (Exception e) 
		{
			// Errors are logged with their message and not rethrown.
			Log.e("MailValidacao", "Erro ao enviar email: "+e.getMessage());
		}

	}
}
