/*
 * Announcement dialog about importing from financial app notifications, whose single OK button
 * walks the user toward notification-listener access. Without access, the first tap opens the
 * system listener settings for a result, and onActivityResult records that the screen returned,
 * relabels the button and reports whether access is now on. With access already on, the tap opens
 * the import settings screen if the notification import preference is off, or closes the dialog
 * otherwise. permissaoConcedida and the view fields carry this state between the two callbacks.
 */
package cicero.minhasfinancas.dialog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesImportarSMSActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.services.NotificationFinancialAppsService;

import com.pixplicity.easyprefs.library.Prefs;

public class DialogAvisoNovidadeImportaNubank extends DialogFragment implements View.OnClickListener
{

    private TextView textAviso;
    private Button buttonOK;
    /**
     * Set once the settings screen returns, whether or not access was granted; from then on, a tap
     * without access just closes the dialog.
     */
    private boolean permissaoConcedida = false;
    /**
     * When true, the dialog closes as soon as the settings screen is launched.
     */
    private boolean fecharOk = false;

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
        View view = inflater.inflate(R.layout.dialog_aviso_novidade_import_nubank, null);
        // The caller must set arguments; a missing fechar_ok key reads as false.
        fecharOk = getArguments().getBoolean("fechar_ok");
        buttonOK = (Button) view.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(this);
        textAviso = (TextView) view.findViewById(R.id.textAviso);
        textAviso.setText(Html.fromHtml(getString(R.string.aviso_novidade_nubank)));
        return view;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.buttonOK:
                if (!NotificationFinancialAppsService.isNotificationAccessEnabled())
                {
                    if (!permissaoConcedida)
                    {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
                        {
                            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 1);
                        }
                        else
                        {
                            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 1);
                        }
                        if (fecharOk)
                        {
                            getDialog().dismiss();
                        }
                    }
                    else
                    {
                        getDialog().dismiss();
                    }
                }
                else
                {
                    // The default of true means an unset preference counts as enabled, so only an
                    // explicit false opens the import settings.
                    if (!Prefs.getBoolean("CHK_IMPORTAR_NOTIFICACOES", true))
                    {
                        startActivity(new Intent(getContext(), ConfiguracoesImportarSMSActivity.class));
                    }
                    else
                    {
                        getDialog().dismiss();
                    }
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches both startActivityForResult calls; resultCode is not used, and
        // access is checked again directly.
        if (requestCode == 1)
        {
            permissaoConcedida = true;
            buttonOK.setText(R.string.ok);
            // A permissão possivelmente foi concedida
            if (NotificationFinancialAppsService.isNotificationAccessEnabled())
            {
                // Turning the import preference on here means a later OK tap with access takes the
                // close path.
                Prefs.putBoolean("CHK_IMPORTAR_NOTIFICACOES", true);
                textAviso.setText(R.string.com_permissao_notificacoes);
                Log.d("NovidadeNubank", "Resultado da permissão:  SIM");
            }
            else
            {
                Log.d("NovidadeNubank", "Resultado da permissão:  NÃO");
                textAviso.setText(R.string.sem_permissao_notificacao);
            }
        }
    }
}
