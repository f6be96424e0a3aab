/*
 * Screen whose clickable entries each log an analytics event and then hand off to another app
 * through an intent: support email, store rating, social pages, video channel and sharing. When a
 * user is signed in, every event carries that user's email and name; otherwise the bundle is
 * empty. After the views are bound the installed version name is shown, and the change log dialog
 * opens on demand. The activity also returns the translucent light and dark styles to
 * BaseActivity.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.ChangeLog;
import cicero.minhasfinancas.util.VersionUtil;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity
public class SobreActivity
        extends BaseActivity
{

    @ViewById
    MaterialButton versionText;

    @Click
    void onHelpClick() {
        // A new bundle per click; the event gets only its name plus the optional user fields.
        Bundle bundle = new Bundle();
        if (UserManager.getInstance().getUser() != null) {
            bundle.putString("email", UserManager.getInstance().getUser().getEmail());
            bundle.putString("name", UserManager.getInstance().getUser().getNome());
        }
        FirebaseAnalytics.getInstance(this).logEvent("help", bundle);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                "support@app.example"
        });
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The body lists version code, version name, device model and the Android codename with
        // its SDK level, separated by HTML line breaks and turned into styled text by
        // Html.fromHtml.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(new StringBuilder().append("<br></br>Version Code ........... ").append("462").append("<br></br>").append("Version Name ........... ").append("5.2.6").append("<br></br>").append("Device ............ ").append(Build.MODEL).append("<br></br>").append("Android ........... ").append(Build.VERSION.CODENAME).append("(").append(Build.VERSION.SDK_INT).append(")<br></br><br></br>").toString()));
        // If starting the chooser fails with ActivityNotFoundException, a short toast is shown
        // instead of the exception propagating.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.enviar)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Click
    void onRateClick() {
        Bundle bundle = new Bundle();
        if (UserManager.getInstance().getUser() != null) {
            bundle.putString("email", UserManager.getInstance().getUser().getEmail());
            bundle.putString("name", UserManager.getInstance().getUser().getNome());
        }
        FirebaseAnalytics.getInstance(this).logEvent("rate", bundle);
        // Tries the store app's market scheme first; if no activity handles it, opens the same
        // listing as a web page.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cicero.minhasfinancas")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=cicero.minhasfinancas")));
        }
    }

    @Click
    void onFacebookClick() {
        Bundle bundle = new Bundle();
        if (UserManager.getInstance().getUser() != null) {
            bundle.putString("email", UserManager.getInstance().getUser().getEmail());
            bundle.putString("name", UserManager.getInstance().getUser().getNome());
        }
        FirebaseAnalytics.getInstance(this).logEvent("facebook", bundle);
        // Opens the page in whatever app handles ACTION_VIEW for that address, as the instagram
        // and youtube handlers also do.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleBudgetPage")));
    }

    @Click
    void onInstagramClick() {
        Bundle bundle = new Bundle();
        if (UserManager.getInstance().getUser() != null) {
            bundle.putString("email", UserManager.getInstance().getUser().getEmail());
            bundle.putString("name", UserManager.getInstance().getUser().getNome());
        }
        FirebaseAnalytics.getInstance(this).logEvent("instagram", bundle);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/ExampleBudgetPage/")));
    }

    @Click
    void onShareClick() {
        Bundle bundle = new Bundle();
        if (UserManager.getInstance().getUser() != null) {
            bundle.putString("email", UserManager.getInstance().getUser().getEmail());
            bundle.putString("name", UserManager.getInstance().getUser().getNome());
        }
        FirebaseAnalytics.getInstance(this).logEvent("share", bundle);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The shared text is the web store listing address, sent through a chooser titled with the
        // share string.
        intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=cicero.minhasfinancas");
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Click
    void onYoutubeClick() {
        Bundle bundle = new Bundle();
        if (UserManager.getInstance().getUser() != null) {
            bundle.putString("email", UserManager.getInstance().getUser().getEmail());
            bundle.putString("name", UserManager.getInstance().getUser().getNome());
        }
        FirebaseAnalytics.getInstance(this).logEvent("youtube", bundle);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/channel/EXAMPLE-CHANNEL-ID/videos")));
    }

    /**
     * Runs once the views are bound, so versionText is set. If VersionUtil yields no package info,
     * the button keeps its layout text.
     */
    @AfterViews
    void showVersion() {
        PackageInfo info = VersionUtil.getInstance().getPackageInfo();
        if (info != null) {
            versionText.setText(info.versionName);
        }
    }

    @Click
    void showChangeLog() {
        // Builds a fresh ChangeLog dialog on each click and shows it immediately.
        new ChangeLog(this)
                .getLogDialog()
                .show();
    }

    @Override
    protected String getActivityName() {
        return "SobreActivity";
    }

    /**
     * Dark and light variants of the same translucent style; which one applies is decided outside
     * this class.
     */
    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Transluced_Inicial_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Transluced_Inicial;
    }

}
