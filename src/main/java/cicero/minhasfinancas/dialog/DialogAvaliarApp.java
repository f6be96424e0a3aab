/*
 * Rate-the-app prompt shown as a titleless dialog themed for light or dark mode. newInstance gates
 * it on a stored preference flag and on whether a fragment with the same tag is already attached,
 * and show attaches it under that tag so the check can find it. Rating sets the flag and opens the
 * store listing, while postponing only increments a counter in another preference. Each button
 * shows a toast and then dismisses the dialog.
 */
package cicero.minhasfinancas.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.constants.Emojis;

import com.pixplicity.easyprefs.library.Prefs;

public class DialogAvaliarApp extends DialogFragment implements View.OnClickListener
{
    /**
     * Shared by show and the duplicate check in newInstance; both must use the same value for the
     * check to work.
     */
    private static final String TAG = "avaliar_app";

    /**
     * Returns null when the prompt must not be shown: the user already rated or refused, or the
     * prompt is already on screen.
     */
    public static DialogAvaliarApp newInstance(FragmentManager fragmentManager)
    {
        // Only the rate and never actions set this flag; the later action just increments a
        // counter, so it does not stop future prompts.
        if (Prefs.getBoolean("avaliar_nunca_4", false) || fragmentManager.findFragmentByTag(TAG) != null)
            return null;

        return new DialogAvaliarApp();
    }

    public void show(FragmentManager fragmentManager)
    {
        show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int style = STYLE_NO_TITLE;
        int theme = ThemeApplication.isDarkTheme() ? R.style.AppTheme_AlertDialogTheme_Dark : R.style.AppTheme_AlertDialogTheme;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_avalie_mf, null);
        // Esconde o botão nunca
        view.findViewById(R.id.buttonNunca).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.buttonDepois).setOnClickListener(this);
        view.findViewById(R.id.buttonAvaliar).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.txtTip)).setText(Emojis.appendEmojis(getString(R.string.avalie_na_play_tip), 0x1F60A));
        return view;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.buttonAvaliar:
                // The flag is written before the store launch, so the prompt stays suppressed
                // whatever happens with the launch.
                Prefs.putBoolean("avaliar_nunca_4", true);
                Toast.makeText(getActivity(), Emojis.appendEmojis(getString(R.string.vamos_la), 0x1F60D), Toast.LENGTH_SHORT).show();
                try
                {
                    // The market scheme opens the store app directly; if no activity handles it,
                    // the same listing is opened through the web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cicero.minhasfinancas")));
                }
                catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=cicero.minhasfinancas")));
                }
                getDialog().dismiss();
                break;

            case R.id.buttonNunca:
                Prefs.putBoolean("avaliar_nunca_4", true);
                Toast.makeText(getActivity(), Emojis.appendEmojis(getString(R.string.insensivel), 0x1F62D), Toast.LENGTH_SHORT).show();
                getDialog().dismiss();
                break;

            case R.id.buttonDepois:
                // Counts postponements; the read defaults to 0, so the first tap stores 1.
                Prefs.putInt("avaliar_depois_4", Prefs.getInt("avaliar_depois_4", 0) + 1);
                Toast.makeText(getActivity(), Emojis.appendEmojis(getString(R.string.te_lembro_mais_tarde), 0x1F604), Toast.LENGTH_SHORT).show();
                getDialog().dismiss();
                break;
        }
    }
}
