/*
 * Checks expenses on creation and alerts about them, doing all its work inside onCreate before
 * stopping itself. It first runs a one-time database update guarded by a boolean preference. It
 * then loads expenses through Gastos.Listar into the shared App.allGastosProxVenc list. If the
 * list is not empty, it posts notification 19, which shows the count and passes the expense ids to
 * the start screen. onDestroy empties the shared list again, and START_NOT_STICKY keeps the system
 * from recreating the service after it is killed.
 */
package cicero.minhasfinancas.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActInicio;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.entity.Gasto;

import java.util.ArrayList;

@SuppressLint("ShowToast")
public class NotificationExpensesService extends Service {
	/**
	 * Set in onCreate before processExecute, because showNotification uses it to cancel and post.
	 */
	NotificationManagerCompat notify;
    
	@Override
	public void onCreate() {
		// Atualiza o banco de dados uma unica vez para a versao 3.6
		boolean atualizarBanco = App.getBooleanPreferenceByDefault("VERSAO_BD_V_3.6", false);

        // The flag is stored before the update runs, so a failing update is not retried on the
        // next creation.
        if(!atualizarBanco) {
            App.setBooleanPreferenceByDefault("VERSAO_BD_V_3.6", true);
            App.atualizarBancoDados();
        }

        Log.i(getClass().getSimpleName(), "start  onStartCommand!");
		Log.d(getClass().getSimpleName(), "Set App context.");
		App.setAppContext(getApplicationContext());
		
		Log.d(getClass().getSimpleName(), "Verify instance of list expenses in App");
		// Guards against a null list; processExecute replaces this reference with the DAO's list
		// anyway.
		if(App.allGastosProxVenc==null)
			App.allGastosProxVenc = new ArrayList<Gasto>();
		
		//Pegar referencia da notificacao
		Log.d(getClass().getSimpleName(), "Instance of Notification");
		notify = NotificationManagerCompat.from(this);
		
		Log.d(getClass().getSimpleName(), "Instance of Handler");
		Log.i(getClass().getSimpleName(), "end  onStartCommand!");
		
		processExecute();
		
		// Stops itself from onCreate, so one creation runs exactly one check.
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(getClass().getSimpleName(), "onBind()");
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		try {
			//Limpa a lista de gastos vencendo
			if(App.allGastosProxVenc!=null)
				App.allGastosProxVenc.clear();
			
        } catch (Exception e) { }
	}

	public void showNotification() {
		// Define a intent
        Intent notificationIntent = new Intent( getApplicationContext(), ActInicio.class );
        // Joins the ids with a trailing ';', so ids 3 and 7 become "3;7;" in the IDS extra.
        String mGastos = "";
        for(Gasto item: App.allGastosProxVenc){
        	mGastos += (item.getId()+";");
        }
        
        notificationIntent.putExtra("IDS", mGastos);
        
        // The MAIN action and LAUNCHER category make the intent match how the start activity is
        // launched.
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        
        // FLAG_UPDATE_CURRENT makes a reused pending intent carry the fresh IDS string.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Cancels id 19 first, so a new check replaces the old alert and sounds again.
        notify.cancel(19);

		Bitmap backgroundBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_novo_gasto);
		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().setHintHideIcon(true).setContentIcon(R.drawable.ic_launcher).setBackground(backgroundBmp);
		
        NotificationCompat.Builder mBuilder =  new NotificationCompat.
        		Builder(getApplicationContext())
				.extend(wearableExtender)
        		.setColor(Color.argb(0, 2, 119, 189))
        		.setDefaults( NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
				.setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(App.allGastosProxVenc.size()+"  "+App.getResourceString(R.string.gastos))
                .setContentIntent(pendingIntent)
                .setContentText(App.allGastosProxVenc.size()+" "+App.getResourceString(R.string.gastos_prox_vencimento_alert));

        
        //Dispara notificação Id = 19
        notify.notify(19, mBuilder.build());
	}
	
	/**
	 * Executar tarefas pendentes.
	 */
	private void processExecute(){
        Log.i(getClass().getSimpleName(), "Instanciando Gastos DAO...");
        Gastos oGastosDAO = new Gastos();
        
        Log.i(getClass().getSimpleName(), "Listando todos os gasto...");
	    // Overwrites the shared list with the DAO result; the notification text and the IDS extra
	    // are both built from it.
	    App.allGastosProxVenc = oGastosDAO.Listar(true, null, null);
	    
	    Log.i(getClass().getSimpleName(), "Gastos DAO Dispose...");
	    oGastosDAO.Dispose();
	    
		// Notifies only when there is at least one expense.
		if(!App.allGastosProxVenc.isEmpty()){
			showNotification();
			Log.i(getClass().getSimpleName(), "Launcher notification!");
		}
		
		Log.i(getClass().getSimpleName(), "End verify expenses date!");
	}
}
