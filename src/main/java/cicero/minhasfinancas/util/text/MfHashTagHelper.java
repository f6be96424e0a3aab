/*
 * Provides a hashtag click listener that reads the bound TextView's text and selection and looks
 * up the clicked tag's position in that text.
 */
package cicero.minhasfinancas.util.text;

import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

/**
 * Holds the hashtag click listener.
 */
public class MfHashTagHelper {

    static class HashTagClickListener implements HashTagHelper.OnHashTagClickListener {
        TextView textView;

        @Override
        public void onHashTagClicked(String hashTag) {
            // Any exception, including the one raised when textView was never assigned, is
            // reported to Crashlytics rather than reaching the caller.
            try {
                String complete = this.textView.getText().toString();
                int end = this.textView.getSelectionStart();

                int start = complete.indexOf("#"+hashTag);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
