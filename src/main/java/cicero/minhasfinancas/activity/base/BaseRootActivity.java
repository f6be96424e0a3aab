/*
 * Supplies the behaviour every screen of the app shares: onCreate sets the default toolbar
 * elevation, onResume sends a screen-view event to Firebase Analytics, and onDestroy drops any
 * local broadcast receiver. Runtime permissions go through checkPermissions, which either reports
 * at once through onPermissionsChanged or asks the system and reports later from
 * onRequestPermissionsResult. Subclasses opt into local broadcasts with registerBroadcastReceiver
 * and get each one in onBroadcastReceived. Registering, replacing and unregistering all share one
 * state: the single receiver field.
 */
package cicero.minhasfinancas.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.util.UIUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Raiz de todas as telas do app (AndroidX). Guarda o que é comum a todas: nome da tela para o
 * analytics, elevação da toolbar, permissões em tempo de execução, recebimento dos broadcasts
 * locais do app e o reinício do app.
 */
public abstract class BaseRootActivity extends AppCompatActivity {

    /**
     * Código usado no pedido de permissões de {@link #checkPermissions(String[])}
     */
    public static final int REQUEST_PERMISSIONS = 1001;

    /**
     * Ações locais recebidas por padrão por {@link #registerBroadcastReceiver(String...)}
     */
    public static final String[] DEFAULT_BROADCAST_ACTIONS = {
            "BROADCAST_TRANSACAO_SALVA",
            "BROADCAST_TRANSACAO_EXCLUIDA"
    };

    /**
     * Elevação padrão da toolbar, em pixels
     */
    protected float toolbarElevation;

    /**
     * The one receiver this screen holds, or null when none is registered; the null lets
     * unregisterBroadcastReceiver run any number of times.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Nome da tela enviado ao analytics
     */
    protected String getScreenName() {
        // Defaults to the simple class name; an override that returns null turns off the
        // screen-view event in onResume.
        return getActivityName();
    }

    protected String getActivityName() {
        return getClass().getSimpleName();
    }

    protected String getTagName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds 4 dp converted to pixels for this screen, read by subclasses that set the toolbar
        // elevation.
        toolbarElevation = UIUtils.dpToPx(this, 4);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The event is sent on every resume, so coming back to a screen counts as another view; a
        // null name skips the event.
        String screenName = getScreenName();
        if (screenName != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is dropped before super.onDestroy so the local broadcast manager stops
        // delivering to a screen that is going away.
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    /**
     * Tratamento padrão do botão voltar
     */
    protected void handleBackPressed() {
        // Calls AppCompatActivity's back handling directly, skipping any onBackPressed override in
        // subclasses.
        super.onBackPressed();
    }

    public FragmentManager getFragmentManagerAtual() {
        return getSupportFragmentManager();
    }

    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void setActionBarSubtitle(String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    public void setActionBarElevation(float elevation) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(elevation);
        }
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void showCalculator() {
        CalculatorActivity.start(this, -1, 0L);
    }

    /**
     * Reinicia o app a partir da tela inicial (após trocar tema, perfil, restaurar backup...)
     */
    protected void restartApp() {
        ThemeApplication.restartApp(this);
    }

    /* ******************************************************************************
     * Permissões
     * ******************************************************************************/

    /**
     * Pede as permissões que ainda não foram concedidas. Quando todas já estão concedidas,
     * {@link #onPermissionsChanged(String[])} é chamado na hora.
     */
    protected void checkPermissions(String[] permissions) {
        // Only permissions not yet granted are collected, so the system dialog never asks again
        // for one the user already gave.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        // With nothing missing, the subclass hears back synchronously with the full array it
        // passed; an empty input array also lands here.
        if (missing.isEmpty()) {
            onPermissionsChanged(permissions);
        } else {
            // The answer comes back in onRequestPermissionsResult under REQUEST_PERMISSIONS.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /**
     * Chamado quando o usuário responde ao pedido de permissões
     */
    protected void onPermissionsChanged(String[] permissions) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to this class's request code are forwarded, with just the permissions that
        // were asked for. onPermissionsChanged runs whether or not they were granted, so the
        // subclass has to check them itself.
        if (requestCode == REQUEST_PERMISSIONS) {
            onPermissionsChanged(permissions);
        }
    }

    /* ******************************************************************************
     * Broadcasts locais
     * ******************************************************************************/

    /**
     * Registra a tela para receber os broadcasts locais do app com as ações informadas (ou as
     * ações de transação, quando nenhuma é informada). Cada broadcast chega em
     * {@link #onBroadcastReceived(Intent)}.
     */
    protected void registerBroadcastReceiver(String... actions) {
        // The previous receiver is dropped first, so a second call replaces the set of actions
        // instead of stacking another receiver.
        unregisterBroadcastReceiver();

        // A call with no arguments gives an empty array, not null, so both cases fall back to the
        // two transaction actions.
        if (actions == null || actions.length == 0) {
            actions = DEFAULT_BROADCAST_ACTIONS;
        }

        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }

        // The receiver only forwards the intent, so subclasses never deal with the Context or the
        // receiver itself.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBroadcastReceived(intent);
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    protected void unregisterBroadcastReceiver() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            // Clearing the field records that nothing is registered, so the call in onDestroy
            // after a manual unregister does nothing.
            broadcastReceiver = null;
        }
    }

    protected void onBroadcastReceived(Intent intent) {
    }
}
