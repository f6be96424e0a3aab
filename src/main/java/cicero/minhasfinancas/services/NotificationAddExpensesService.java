/*
 * Runs as a short-lived started service that posts a reminder notification (id 20) and then stops.
 * Tapping the notification opens the new-expense screen with a login check. It sets the App
 * context on creation, so the App string lookups used when the notification is built have it.
 */
package cicero.minhasfinancas.services;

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
import cicero.minhasfinancas.activity.ActNovoGasto;

public class NotificationAddExpensesService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getClass().getSimpleName(), "onBind()");
        // Binding is not supported; the service is only used through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before showNotification, which reads strings through App.getResourceString.
        App.setAppContext(getApplicationContext());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The default onStartCommand forwards to onStart, so this runs for each start request.
        showNotification();
        // Stops right after posting; the notification stays in place after the service ends.
        stopSelf();
    }

    public void showNotification() {
        // Define a intent
                
    	Intent notificationIntent = new Intent( getApplicationContext(), ActNovoGasto.class );
    	// Marks a blank new expense, unlike the SMS flow, which passes an existing expense id
    	// under "Gasto".
    	notificationIntent.putExtra("NewGasto", "NewGasto");
    	notificationIntent.putExtra("ValidarLogin", true);
    	// With flags 0, an already existing matching pending intent is reused as is, with its
    	// original extras.
    	PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

        // Defini a notificacao
        NotificationManagerCompat notify = NotificationManagerCompat.from(this);
        
        int mId = 20;
        
        Bitmap backgroundBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_novo_gasto);
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().setHintHideIcon(true).setContentIcon(R.drawable.ic_launcher).setBackground(backgroundBmp);
        
        NotificationCompat.Builder mBuilder = new NotificationCompat.
        		Builder(getApplicationContext())
        		.extend(wearableExtender)
        		.setColor(Color.argb(0, 2, 119, 189))
        		.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
				.setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_content_new_notifi)
                .setContentTitle(App.getResourceString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setContentText(App.getResourceString(R.string.hora_de_adicionar)); //Descricao...
        
        // Dispara notificação Id = 20
        notify.notify(mId, mBuilder.build());

    }//END showNotification
}//END class
