/*
 * Base activity that the app's screens extend. On creation it records a shared pause time and
 * raises the action bar. After creation, it adds a banner ad only if the subclass has set
 * linearLayoutFrameAds and no product is owned, then sends a screen-view hit. onPause and onResume
 * work together through the static horarioPause: each pause stamps the time, and each resume may
 * open ActLogin_ when the idle limit has passed or a forced-login flag is set.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.Preferencias;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import org.joda.time.LocalDateTime;

public class ActBase extends AppCompatActivity {
	
	/**
	 * This is static, so one timestamp is shared by every activity; each onPause overwrites it,
	 * and idle time is counted from the most recent pause of any screen.
	 */
	private static LocalDateTime horarioPause;
	public AdView adView;
	public LinearLayout linearLayoutFrameAds;
	/**
	 * Subclasses set this to true to make onKeyDown swallow the menu key.
	 */
	public boolean isNotTitle = false;
	
	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		// Stamping the time at first creation keeps a freshly opened app from counting as idle.
		if (horarioPause == null) horarioPause = LocalDateTime.now();
		elevationActionBar();
	}
	
	@Override
	public void onPostCreate(Bundle saveInstanceState) {
		super.onPostCreate(saveInstanceState);
		
		// Subclasses must assign linearLayoutFrameAds before onPostCreate runs, for example in
		// onCreate, or no banner is created.
		if (linearLayoutFrameAds != null && ! App.isHaveAnyProduct()) {
			try {
				adView = new AdView(this);
				adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				adView.setAdSize(AdSize.BANNER);
				linearLayoutFrameAds.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch (Exception e) {	}
		}
		
		Tracker tracker = App.getGaTracker();
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put("hit_type", "appview");
		// The screen name is the concrete subclass's class name, such as
		// cicero.minhasfinancas.activity.ActBarChart.
		hitParameters.put("screen_name", getClass().getName());
		tracker.send(hitParameters);
	}
	
	@Override
	protected void onPause() {
		if (adView != null) adView.pause();
		super.onPause();
		horarioPause = LocalDateTime.now();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) adView.resume();
		if (Preferencias.getBooleanPreference("CHK_PEDIR_SENHA_INATIVIDADE", false)){
			int minutosInativo = Preferencias.getIntPreference("MINUTOS_INATIVO", 10);
			// For example, with the default of 10 minutes and a pause at 12:00, a resume at 12:10
			// gives 12:00 >= 12:00 and asks for the password, while a resume at 12:09 gives 11:59
			// and does not.
			LocalDateTime localDateTime = LocalDateTime.now().minusMinutes(minutosInativo);
			
			if (localDateTime.compareTo(horarioPause) >= 0 
					|| Preferencias.getBooleanPreference("DEVE_ENTRAR_COM_SENHA", false)) {
				// The flag is cleared before the login starts so that a single request triggers a
				// single prompt.
				Preferencias.setBooleanPreference("DEVE_ENTRAR_COM_SENHA", false);
				ActLogin_.intent(this).validatePwdAndExitCaseERROR(true).start();
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (adView != null) adView.destroy();
			super.onDestroy();
		} catch (Exception e) {	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isNotTitle && keyCode == KeyEvent.KEYCODE_MENU) {
			// Returning true consumes the key press so no menu opens.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	protected void removeFragmentByTag(String tag) {
		try {
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			
			Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
			if (prev != null) {
			    ft.remove(prev).commit();
			}
			ft.addToBackStack(null);
		} catch (Exception e) {
			Log.e("removeFragmentByTag act", e.getMessage(), e.getCause());
		}
	}
	
	public void elevationActionBar(float elevation) {
		// Elevation only exists from API 21 onward; on older devices, or with no action bar, this
		// call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getSupportActionBar() != null) {
			getSupportActionBar().setElevation(elevation);
		}
	}
	
	public void elevationActionBar() {
		elevationActionBar(8);
	}
	
	public void elevationView(@NonNull View view) {
		elevationView(view, 8);
	}
	
	public void elevationView(@NonNull View view, float value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.setElevation(value);
		}
	}
	
	protected static Intent makeIntentForActivity(Context context, Class activityClass) {
        return new Intent(context, activityClass);
    }

    protected static void startActivityForResult(Activity activity, Intent intent, int requestCode) {

        activity.startActivityForResult(intent, requestCode);
    }
}
