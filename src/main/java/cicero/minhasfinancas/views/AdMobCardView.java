/*
 * Card view that creates a banner AdView once its layout is bound, places it in the container,
 * sizes it for the hosting Activity and requests an ad. Ad clicks drive a persistent counter.
 * Clicks that bring it to 1 through 4 show a toast and save the new count. The click that reaches
 * 5 stores the current time, resets the count and hides the whole card.
 */
package cicero.minhasfinancas.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.AdsUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EViewGroup
public class AdMobCardView extends FrameLayout {

    @ViewById
    LinearLayout adContainer;

    public AdMobCardView(@NonNull Context context) {
        super(context);
    }

    public AdMobCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

	public AdMobCardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    /**
     * Runs after adContainer has been bound. The context must be an Activity, because the size
     * lookup casts it.
     */
    @AfterViews
    void setupAd() {

        AdView adView = new AdView(getContext());
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        adContainer.addView(adView);

        adView.setAdSize(AdsUtils.getAdSize((Activity) getContext()));
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();

                // Example: a stored count of 2 becomes 3, which is below 5 and not 4, so the toast
                // is formatted with 5 - 3 = 2 and 3 is saved.
                int perClick = Prefs.getInt("count_ads_click", 0);
                perClick++;
                if (perClick < 5) {
                    if(perClick == 4) {
                        Toast.makeText(getContext(), R.string.clique_mais_uma_vez_ads, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), getContext().getString(R.string.toque_mais_x_vezes_para_remover_ads, String.valueOf(5 - perClick)), Toast.LENGTH_LONG).show();
                    }
                    Prefs.putInt("count_ads_click", perClick);
                } else {
                    // Reaching 5 records the click time in milliseconds and restarts the count at
                    // 0, so another series needs five new clicks.
                    Prefs.putLong("last_day_ads_clicked", DateTime.now().getMillis());
                    Prefs.putInt("count_ads_click", 0);
                    setVisibility(View.GONE);
                    Toast.makeText(getContext(), R.string.propagandas_removidas_por_tres_dias, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
