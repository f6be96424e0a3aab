/*
 * Hosts the navigation drawer and swaps the section fragments shown in frame_container. After view
 * injection, afterViewsActMain runs the start-up work: last-access message, first-access name
 * dialog or tips, changelog, rating dialog and a limit warning. It also builds the drawer adapter
 * and toggle and registers a local broadcast receiver that rebuilds the drawer list; onDestroy
 * unregisters that receiver. Drawer taps, onResume when no fragment is current, and back presses
 * all go through displayView, which maps a drawer position to a fragment (or to the store when a
 * resource check fails) and commits the swap after a short delay. LAST_POSITION, kept across
 * instance state, and currentFragment are the state these paths share.
 */
package cicero.minhasfinancas.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.NavDrawerListAdapter;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dialog.DialogAvaliarApp;
import cicero.minhasfinancas.fragment.AppsFrament;
import cicero.minhasfinancas.fragment.BackupRestoreFragment;
import cicero.minhasfinancas.fragment.CalcularInvestimentoFragment_;
import cicero.minhasfinancas.fragment.CalendarioFragment;
import cicero.minhasfinancas.fragment.CartaoCreditoFragment;
import cicero.minhasfinancas.fragment.CategoriasFragmentTab;
import cicero.minhasfinancas.fragment.ConfiguracoesFragment;
import cicero.minhasfinancas.fragment.EstatisticasFragment;
import cicero.minhasfinancas.fragment.ExcluirDadosFragment;
import cicero.minhasfinancas.fragment.FileExplorerFragment;
import cicero.minhasfinancas.fragment.FragmentFinancasTab;
import cicero.minhasfinancas.fragment.FragmentMF;
import cicero.minhasfinancas.fragment.GanhosFragment_;
import cicero.minhasfinancas.fragment.GastosFragment_;
import cicero.minhasfinancas.fragment.GraficosFragment;
import cicero.minhasfinancas.fragment.LojaFragment;
import cicero.minhasfinancas.fragment.SobreFragment;
import cicero.minhasfinancas.fragment.TotalFragment;
import cicero.minhasfinancas.fragment.TotalFragment_;
import cicero.minhasfinancas.fragment.ValidarChaveFragment;
import cicero.minhasfinancas.model.NavDrawerItem;
import cicero.minhasfinancas.services.BackupService;
import cicero.minhasfinancas.services.GerarSaldoService;
import cicero.minhasfinancas.util.ChangeLog;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.ShowTip;

import com.splunk.mint.Mint;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * Classe formula principal do sistema [Formula para o NavigationDrawer]
 */
@EActivity(R.layout.act_main)
public class ActMain
        extends ActBase {

    @ViewById
    Toolbar toolbar;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @ViewById(R.id.list_slidermenu)
    ListView mDrawerList;
    /**
     * Saved into and restored from the instance-state bundle, so a recreated activity reopens the
     * same section; null on a fresh start, which afterViewsActMain uses to pick the first drawer
     * entry.
     */
    @InstanceState
    Integer LAST_POSITION;
    /**
     * Static and bound to the main looper, so every instance shares it; it only carries the
     * delayed fragment swap, which lets displayView cancel a pending swap with
     * removeCallbacksAndMessages(null).
     */
    private static final Handler drawerHandler = new Handler(Looper.getMainLooper());
    private NavDrawerListAdapter adapter;
    /**
     * Null until displayView builds a section; read by onActivityResult, onResume, onBackPressed
     * and getCurrentFragment, so assigning it is what makes a section current.
     */
    FragmentMF currentFragment;
    /**
     * mTitle holds the section title set through setTitle; mDrawerTitle keeps the activity title
     * captured once in afterViewsActMain and is shown while the drawer is open.
     */
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private ActionBarDrawerToggle mDrawerToggle;
    private BroadcastReceiver mBroadcastReceiver;
    private int mIcon;
    /**
     * Static, so it persists across activity instances; it starts at 0, so in two-tap mode the
     * first back press always shows the hint instead of exiting.
     */
    private static long back_pressed;
    NotificationManager notify;
    boolean IS_NOTIFY = false;

    //____________________________________________________________
    @AfterViews
    void afterViewsActMain() {
        // Registers this activity as the app context before the preference and DAO calls below,
        // which go through App.
        App.setAppContext(this);
        //Find Views
        View viewAds = findViewById(R.id.linearADS);
        // The inherited linearLayoutFrameAds is only assigned when the layout contains linearADS;
        // otherwise it keeps whatever value it had.
        if (viewAds != null) {
            viewAds = (LinearLayout) viewAds;
            linearLayoutFrameAds = (LinearLayout) viewAds;
        }
        //Last access
        if (App.getPreferencias().isLoginAtivo()) {
            // The flag limits the message to once until onBackPressed clears it on exit, so the
            // last access shows once per session rather than on every recreation.
            if (!App.getBooleanPreferenceByDefault("last_acess_displayed", false)) {
                App.setBooleanPreferenceByDefault("last_acess_displayed", true);

                // Falls back to the current time when no last access was stored, so a first login
                // shows "now".
                DateTime ultimo_acesso =
                        new DateTime(App.getLongPreferenceByDefault("KEY_LAST_ACESS_NEW", DateTime.now().getMillis()));
                App.showAppMsg(ActMain.this,
                        String.format("%s %s", getString(R.string.ultimo_acesso),
                                "  " + new SimpleDateFormat("dd/MM HH:mm").format(ultimo_acesso.toDate())), Style.INFO);

            }
        }
        // Stored after the message above is built, so the message shows the previous access rather
        // than this one.
        App.setLongPreferenceByDefault("KEY_LAST_ACESS_NEW", DateTime.now().getMillis());

        //Notify OK
        notify = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On first access the tip chain below is skipped: the current month is written, the flag
        // is cleared so this branch runs once, and the name dialog plus the welcome tip are shown
        // instead.
        if (App.isPrimeiroAcesso()) {

            //update mes atual
            SharedPreferences settings =
                    App.getAppContext().getSharedPreferences("MFPrefs", Context.MODE_PRIVATE);
            // The month is stored as text formatted by App.getFormatDate, under MesAtual in the
            // private MFPrefs file; apply writes asynchronously.
            if (settings != null) {
                SharedPreferences.Editor prefsPrivateEditor = settings.edit();
                prefsPrivateEditor.putString("MesAtual", App.getFormatDate().format(LocalDate.now().toDate()));
                prefsPrivateEditor.apply();
            }

            App.setPrimeiroAcesso(false);
            //Cadastrar nome do usuario
            //Alert Config
            final Dialog dialogNome = new Dialog(this, R.style.RoundedDialogTheme);
            // The name can be saved two ways, the keyboard's Done action or the Save button, and
            // both run the same save, thank and dismiss steps, so a change to one must be mirrored
            // in the other.
            dialogNome.setContentView(R.layout.dialog_cadastrar_nome);
            final Button btnSalvar = (Button) dialogNome.findViewById(R.id.btnSalvar);
            final EditText txtNome = (EditText) dialogNome.findViewById(R.id.txtNome);
            dialogNome.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });

            //Salvar nome usuario
            txtNome.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean result = false;
                    // Only IME_ACTION_DONE is consumed; returning false for other actions lets the
                    // EditText handle them normally.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Preferencias oPreferenciasDAO = new Preferencias();
                        // The name is set on the shared preferences object from App and then
                        // persisted by a fresh Preferencias DAO, which is disposed straight away.
                        App.getPreferencias().setNomeUsuario(txtNome.getText().toString());
                        oPreferenciasDAO.Salvar(App.getPreferencias());
                        oPreferenciasDAO.Dispose();
                        App.showAppMsg(ActMain.this, getString(R.string.obrigado), Style.INFO);
                        dialogNome.dismiss();
                        result = true;
                    }
                    return result;

                }
            });


            //Salvar nome usuario
            btnSalvar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Preferencias oPreferenciasDAO = new Preferencias();
                    App.getPreferencias().setNomeUsuario(txtNome.getText().toString());
                    oPreferenciasDAO.Salvar(App.getPreferencias());
                    oPreferenciasDAO.Dispose();
                    App.showAppMsg(ActMain.this, getString(R.string.obrigado), Style.INFO);
                    dialogNome.dismiss();
                }
            });

            // The dialog is shown without blocking, so the welcome tip on the next line is
            // requested while the dialog is open.
            dialogNome.show();

            ShowTip.showTip(this, null, false, R.string.bem_vindo, R.string.message_boas_vindas, "TIP_BOAS_VINDAS");

        } else if (ShowTip.showTip(this, null, true, R.string.dica, R.string.tip_widget, "TIP_WIDGET")
                && ShowTip.showTip(this, null, true, R.string.dica, R.string.dica_clicar_mes, "TIP_CLIQUE_MES")) {
            // Only requested when both earlier showTip calls return true; && skips the second
            // widget or month tip whenever the first returns false.
            ShowTip.showTip(this, R.drawable.ic_tip_drive, false, R.string.dica, R.string.tip_google_drive,
                    "TIP_GOOGLE_DRIVE");
        }

        Bundle extras = getIntent().getExtras();
        // IS_NOTIFY turns true only when the launching intent carries the extra set to true; a
        // missing extra or false leaves it false.
        if (extras != null && extras.containsKey("IS_NOTIFY")) {
            if (extras.getBoolean("IS_NOTIFY")) {
                IS_NOTIFY = true;
            }
        }

        // Both titles start as the activity title, so until a section is chosen onDrawerOpened
        // sees them equal and shows no subtitle.
        mTitle = mDrawerTitle = getTitle();
        mIcon = R.drawable.ic_launcher;
        mDrawerLayout.setDrawerShadow(R.drawable.shadow_left, Gravity.LEFT);
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        // Picks up a fragment already in the container, for example one restored by the fragment
        // manager after recreation, so onResume does not rebuild it.
        currentFragment = (FragmentMF) getSupportFragmentManager().findFragmentById(R.id.frame_container);

        // Drawer items come from resources; adapter positions and the section ids passed to
        // displayView differ, so getPostionInListView and getItemId translate between them.
        adapter = new NavDrawerListAdapter(getApplicationContext(),
                NavDrawerListAdapter.buildArrayNavDrawer(getResources()));

        mDrawerList.setAdapter(adapter);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // When no saved position exists, the first entry is chosen and shown by onResume; when one
        // was restored, only the title and highlight are restored here.
        if (LAST_POSITION == null) {
            LAST_POSITION = adapter.getFirtsPositionListView();
        } else {
            // LAST_POSITION is used as an index into getNavDrawerItems, while the highlight needs
            // the list-view position from getPostionInListView.
            setTitle(adapter.getNavDrawerItems().get(LAST_POSITION).getTitle());
            adapter.setSelectedPosition(adapter.getPostionInListView(LAST_POSITION));
        }

        // Besides the hamburger icon, the toggle swaps the action-bar title and subtitle on open
        // and close and invalidates the options menu so onPrepareOptionsMenu can hide or show the
        // items.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                getSupportActionBar().setSubtitle(null);


                // Below Honeycomb the platform call is not available, so the support variant is
                // used.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                } else {
                    supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);

                // With the drawer open the section title moves to the subtitle; for example in a
                // section titled like the activity itself, the subtitle stays empty.
                if (mTitle.equals(mDrawerTitle)) {
                    getSupportActionBar().setSubtitle(null);
                } else {
                    getSupportActionBar().setSubtitle(mTitle);
                }
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                } else {
                    supportInvalidateOptionsMenu();
                }
            }
        };
        // The toggle must be the drawer listener for its open and close callbacks above to run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Runs only when App reports no package resources; it counts the expenses through a
        // short-lived Gastos DAO and warns once the count reaches 20 (20 warns, 19 does not).
        if (!App.isHavePackageResources()) {


            //Atualizar app pro para quantidade gastos
            try {
                Gastos oGastos = new Gastos();
                int qtdGastos = oGastos.getQuantidadeGastosValidacao();
                oGastos.Dispose();
                if (qtdGastos >= 20) {
                    App.showAppMsg(ActMain.this, getString(R.string.limite_gastos_atingido_aviso), Style.ALERT);
                }
            } catch (Exception e) {
                // Failures are only logged, so a DAO error never stops start-up; exceptions with a
                // null message are swallowed silently.
                if (e.getMessage() != null)
                    Log.e("Minhas Financas", e.getMessage());
            }
        }

        // The changelog dialog is shown only when ChangeLog reports a first run.
        ChangeLog cl = new ChangeLog(this);
        if (cl.isFirstRun()) {
            cl.getLogDialog().show();
        }
        //Broadcast
        IntentFilter intentFilter = new IntentFilter("BROADCAST_CONFIG_ABA_CHANGED");
        // When BROADCAST_CONFIG_ABA_CHANGED arrives, the adapter is rebuilt from resources and
        // reattached, so drawer changes appear without recreating the activity; the old selection
        // highlight is not carried over.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                adapter = new NavDrawerListAdapter(getApplicationContext(),
                        NavDrawerListAdapter.buildArrayNavDrawer(getResources()));
                mDrawerList.setAdapter(adapter);
            }
        };

        // Registered on the app context's LocalBroadcastManager; the same instance must unregister
        // it in onDestroy.
        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(mBroadcastReceiver, intentFilter);


        // newInstance may return null, in which case no rating dialog is shown.
        DialogAvaliarApp dialogAvaliarApp = DialogAvaliarApp.newInstance(getSupportFragmentManager());
        if (dialogAvaliarApp != null) {
            dialogAvaliarApp.show(getSupportFragmentManager());
        }

        LocalDate localDate = LocalDate.now();
        // Runs only while the current date falls in the one year and month checked here; then, if
        // existeGastoMaio is true and corrir_saldo is unset, the flag is set and ActAjudaSaldo
        // opens with a help text id, so the screen opens once while the flag stays set.
        if (localDate.getYear() == 2015 && localDate.getMonthOfYear() == DateTimeConstants.JUNE) {

            Gastos oGastos = new Gastos();
            if (oGastos.existeGastoMaio()) {

                if (!App.getBooleanPreferenceByDefault("corrir_saldo", false)) {
                    App.setBooleanPreferenceByDefault("corrir_saldo", true);
                    Intent intentAjuda = new Intent(this, ActAjudaSaldo.class);
                    intentAjuda.putExtra("id_ajuda", R.string.texto_correca_saldo_maio);
                    startActivity(intentAjuda);
                }

            }
            oGastos.Dispose();
        }


    }

    @Override
    public void onDestroy() {
        // Resets the shared page index to -1 so a later instance starts without a stale page.
        App.FINACE_CURRENT_PAGE = -1;
        LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reach the activity first and are forwarded to the current section so its
        // fragment can react; nothing is forwarded while no section exists.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        App.ProgressDialogDimiss();
        // When no fragment is current yet, this builds the section in LAST_POSITION; a present
        // fragment is left alone so returning to the activity does not rebuild it.
        if (currentFragment == null) {
            displayView(LAST_POSITION);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the home button to open or close the drawer; any other item goes to
        // the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While the drawer is open, every menu item is hidden; hideMenuItems touches every item,
        // not just some.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        hideMenuItems(menu, !drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    private void hideMenuItems(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    /**
     * Diferentiating Item click in List and calling respective fragments
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void displayView(int position) {

        // position is the section id used by the switch; positionListView is the matching row in
        // the drawer list, used only for highlighting.
        int positionListView = adapter.getPostionInListView(position);

        boolean isIntent = false;

        // Stops when the activity is already destroyed, for example on a delayed call; isDestroyed
        // exists only from API 17, so older versions skip the check.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed())
                return;
        }

        // Every call resets the action bar and status bar to the main colours; section 15
        // overrides them afterwards.
        Drawable d = getResources().getDrawable(R.drawable.bkg_action_principal);
        getSupportActionBar().setBackgroundDrawable(d);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.light_blue_900));
        }

        // A posicao 10 (mapa) abre outra activity e nao altera a posicao atual
        if (position != 10) {
            App.CURRENT_FRAGMENT = position;
        }

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        } else {
            supportInvalidateOptionsMenu();
        }

        // Choosing the current section again only closes the drawer; with no current fragment the
        // same position is rebuilt, which is how onResume shows the first section.
        boolean isMesmo = LAST_POSITION == position && currentFragment != null;

        if (isMesmo) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            // Section 10 opens another activity, so it leaves the saved position and highlight on
            // the section that stays on screen.
            if (position != 10) {
                LAST_POSITION = position;
                adapter.setSelectedPosition(positionListView);
            }

            switch (position) {
                case 0:
                    elevationActionBar(0);
                    currentFragment = TotalFragment_.builder().fabVisible(true).build();
                    break;
                case 1:
                    elevationActionBar(0);
                    currentFragment = GanhosFragment_.builder().fabVisible(true).build();
                    break;
                case 2:
                    elevationActionBar(0);
                    currentFragment = GastosFragment_.builder().fabVisible(true).build();
                    break;
                case 3:
                    elevationActionBar(0);
                    currentFragment = new FragmentFinancasTab();
                    break;
                case 4:
                    elevationActionBar();
                    currentFragment = new CalendarioFragment();
                    break;
                case 5:
                    elevationActionBar(0);
                    currentFragment = new CategoriasFragmentTab();
                    break;
                case 6:
                    // Sections 6, 8, 9 and 10 share this pattern: when the App resource check
                    // fails, a limit dialog opens and the store section is shown instead.
                    if (!App.isHaveCategoryResources()) {
                        MFDialog mfDialog = new MFDialog(this);
                        mfDialog.setTextTitle(R.string.cartoes);
                        mfDialog.setTextMessage(R.string.info_limite_recursos);
                        mfDialog.setTextButton1(R.string.ok);
                        mfDialog.show();

                        // The fallback takes the item at index 11 of the nav list and uses its
                        // position; saved position, current page and highlight all move to the
                        // store so later code treats it as current.
                        LAST_POSITION = adapter.getNavDrawerItems().get(11).getPosition();
                        App.CURRENT_FRAGMENT = LAST_POSITION;
                        adapter.setSelectedPosition(adapter.getPostionInListView(LAST_POSITION));
                        elevationActionBar();
                        currentFragment = new LojaFragment();
                    } else {
                        elevationActionBar(0);
                        currentFragment = new CartaoCreditoFragment();
                    }
                    break;
                case 7:
                    elevationActionBar(0);
                    currentFragment = new GraficosFragment();
                    break;
                case 8:
                    if (!App.isHavePackageResources()) {
                        MFDialog mfDialog = new MFDialog(this);
                        mfDialog.setIdIcon(R.drawable.ic_statistics);
                        mfDialog.setTextTitle(R.string.report_statistics);
                        mfDialog.setTextMessage(R.string.info_limite_recursos);
                        mfDialog.setTextButton1(R.string.ok);
                        mfDialog.show();

                        LAST_POSITION = adapter.getNavDrawerItems().get(11).getPosition();
                        App.CURRENT_FRAGMENT = LAST_POSITION;
                        adapter.setSelectedPosition(adapter.getPostionInListView(LAST_POSITION));
                        elevationActionBar();
                        currentFragment = new LojaFragment();
                    } else {
                        elevationActionBar();
                        currentFragment = new EstatisticasFragment();
                    }
                    break;
                case 9: {
                    if (!App.isHaveCategoryResources()) {
                        MFDialog mfDialog = new MFDialog(this);
                        mfDialog.setTextTitle(R.string.billing_title);
                        mfDialog.setTextMessage(R.string.info_limite_recursos);
                        mfDialog.setTextButton1(R.string.ok);
                        mfDialog.show();

                        LAST_POSITION = adapter.getNavDrawerItems().get(11).getPosition();
                        App.CURRENT_FRAGMENT = LAST_POSITION;
                        adapter.setSelectedPosition(adapter.getPostionInListView(LAST_POSITION));
                        elevationActionBar();
                        currentFragment = new LojaFragment();
                    } else {
                        elevationActionBar();
                        currentFragment = CalcularInvestimentoFragment_.builder().build();
                    }
                }
                break;
                case 10: {

                    if (!App.isHavePackageResources()) {
                        MFDialog mfDialog = new MFDialog(this);
                        mfDialog.setIdIcon(R.drawable.ic_location);
                        mfDialog.setTextTitle(R.string.mapa);
                        mfDialog.setTextMessage(R.string.info_limite_recursos);
                        mfDialog.setTextButton1(R.string.ok);
                        mfDialog.show();

                        LAST_POSITION = adapter.getNavDrawerItems().get(11).getPosition();
                        App.CURRENT_FRAGMENT = LAST_POSITION;
                        adapter.setSelectedPosition(adapter.getPostionInListView(LAST_POSITION));
                        elevationActionBar();
                        currentFragment = new LojaFragment();
                    } else {
                        // When allowed, the map opens as a separate activity and the method
                        // returns before the fragment swap, so currentFragment and the title keep
                        // the previous section.
                        mDrawerLayout.closeDrawer(mDrawerList);
                        Intent i = new Intent(ActMain.this, ActMapa.class);
                        startActivity(i);
                        return;
                    }
                }
                break;
                case 11:
                    elevationActionBar();
                    currentFragment = new LojaFragment();
                    break;
                case 12:
                    elevationActionBar();
                    currentFragment = new BackupRestoreFragment();
                    break;
                case 13:
                    elevationActionBar();
                    currentFragment = new FileExplorerFragment();
                    break;
                case 14:
                    elevationActionBar();
                    currentFragment = new ExcluirDadosFragment();
                    break;
                case 15:
                    elevationActionBar();
                    currentFragment = new ConfiguracoesFragment();
                    // The settings section overrides the colours set at the start of the method;
                    // the next displayView call restores them.
                    d = getResources().getDrawable(R.drawable.bkg_action_configuracoes);
                    getSupportActionBar().setBackgroundDrawable(d);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.blue_grey_900));
                    }

                    break;
                case 16:
                    // The about section does not call elevationActionBar, so the action bar keeps
                    // the elevation left by the previous section.
                    currentFragment = new SobreFragment();
                    break;
                case 17:
                    elevationActionBar();
                    currentFragment = new AppsFrament();
                    break;
                case 18:
                    elevationActionBar();
                    currentFragment = new ValidarChaveFragment();
                    break;
                default:
                    break;
            }

            // An unknown position falls to default and keeps the old fragment; only a null
            // fragment reaches the error log.
            if (!isIntent && currentFragment != null) {

                mDrawerLayout.closeDrawer(mDrawerList);

                // Uses LAST_POSITION rather than position, so after a fallback the title is the
                // store's, not the requested section's.
                setTitle(adapter.getNavDrawerItems().get(LAST_POSITION).getTitle());

                // Cancels any pending swap, so after fast successive taps only the last choice is
                // committed.
                drawerHandler.removeCallbacksAndMessages(null);

                // Troca o fragment com atraso, depois que o drawer fecha
                if (getSupportFragmentManager().findFragmentByTag(currentFragment.getClass().getName()) == null) {
                    // The swap is posted 250 ms later, after the drawer close started above. It is
                    // skipped when a fragment tagged with the same class name is already in the
                    // manager.
                    drawerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                // The tag is the class name, which the findFragmentByTag check
                                // above relies on to detect a fragment of the same class.
                                fragmentTransaction.replace(R.id.frame_container, currentFragment,
                                        currentFragment.getClass().getName());
                                fragmentTransaction.commit();
                            } catch (Exception e) {
                                // A failing commit, for example after state was saved, is reported
                                // to Mint and not rethrown.
                                Mint.logException(e);
                            }
                        }
                    }, 250);
                }
            } else {
                Log.e("MainActivity", "Error in creating fragment");
            }
        }
    }

    /**
     * Stores the title so the drawer callbacks can restore it, and clears any subtitle left from
     * an open drawer.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(null);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the toggle icon with the drawer state restored with the instance.
        mDrawerToggle.syncState();

        //Se não tiver registrado alarme, registrar
        if (!App.alarmAlreadyActive(getApplicationContext(), new Intent(getApplicationContext(), GerarSaldoService.class))) {
            App.registerAlarmGerarSaldoReceiver(getApplicationContext());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update itself after a configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer; only with the drawer closed does it reach the fragment
        // or exit logic.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {

            mDrawerLayout.closeDrawer(mDrawerList);
        } else {

            if (currentFragment == null) {
                finish();
            } else {

                // Only the totals and finances tabs can close the app; any other section that does
                // not consume back returns to the first drawer entry.
                if (currentFragment instanceof FragmentFinancasTab || currentFragment instanceof TotalFragment) {
                    if (!currentFragment.onBackPressed()) {


                        // In two-tap mode a press within 2000 ms of the last hint exits: with the
                        // hint at 10000 ms, a press at 11500 exits, because 12000 is greater than
                        // 11500, while a press at 12500 shows the hint again and stores 12500.
                        if (Preferencias.getBooleanPreference("CHK_DOIS_CLIQUES_SAIR", false)) {
                            if (back_pressed + 2000 > System.currentTimeMillis()) {
                                // CHK_BACKUP_AO_SAIR defaults to true, so unless it is turned off,
                                // each exit starts BackupService with the same flag as an extra.
                                if (Preferencias.getBooleanPreference("CHK_BACKUP_AO_SAIR", true)) {
                                    Intent intent = new Intent(this, BackupService.class);
                                    intent.putExtra("CHK_BACKUP_AO_SAIR", true);
                                    startService(intent);
                                }
                                // Clearing the flag lets the next session show the last-access
                                // message again.
                                App.setBooleanPreferenceByDefault("last_acess_displayed", false);
                                finish();
                            } else {
                                App.showAppMsg(ActMain.this, getString(R.string.back_pressed), Style.INFO);
                                back_pressed = System.currentTimeMillis();
                            }
                        } else {
                            if (Preferencias.getBooleanPreference("CHK_BACKUP_AO_SAIR", true)) {
                                Intent intent = new Intent(this, BackupService.class);
                                intent.putExtra("CHK_BACKUP_AO_SAIR", true);
                                startService(intent);
                            }
                            App.setBooleanPreferenceByDefault("last_acess_displayed", false);
                            finish();
                        }
                    }
                } else {
                    // A fragment returning true has handled back itself; otherwise the first
                    // section is shown, and the app is not closed.
                    if (!currentFragment.onBackPressed()) {
                        displayView(adapter.getFirtsPositionListView());
                    }
                }

            }
        }
    }

    /**
     * Lets other code reach the section on screen; null until displayView first runs.
     */
    public FragmentMF getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Slide menu item click listener
     */
    private class SlideMenuClickListener
            implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's item id for the row is the section id that displayView switches on,
            // not the row index.
            displayView((int) adapter.getItemId(position));
        }
    }


}
