/*
 * Shows the gastos, ganhos and totais pages as three tabs, in an order taken from the stored
 * preference, and sends floating-button clicks, shake gestures and back presses to the child
 * fragments. onCreate builds the parallel title, icon and ID arrays and registers a local
 * broadcast receiver. onCreateView wires the buttons and the optional accelerometer listener, and
 * onActivityCreated recovers existing children, installs the adapter and selects the starting tab.
 * A broadcast refreshes the visible page at once and queues the other pages, which are refreshed
 * with the stored intent when the user later selects them.
 */
package cicero.minhasfinancas.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.event.ShakeDetector;
import cicero.minhasfinancas.views.fab.FloatingActionButton;
import cicero.minhasfinancas.views.fab.FloatingActionsMenu;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentFinancasTab extends FragmentMF {

    /**
     * Static and rewritten by every onCreate. The adapter reads titles, icons and the page count
     * from them, so index i in CONTENT, ICONS and fraStringsIDs must describe the same page.
     */
    protected static String[] CONTENT = null;
    protected static int[] ICONS = null;
    PageAdapterFinance adapter;
    private SensorManager mSensorManager;
    private FloatingActionsMenu floatingActionsMenu;
    /**
     * Maps each pager position to a page ID. For example, preference "2" gives GAN, GAS, TOT, so
     * position 1 is GAS.
     */
    List<String> fraStringsIDs;
    /**
     * These child references are filled lazily by the adapter's getItem or recovered in
     * onActivityCreated. They stay null until then, so every caller checks them first.
     */
    GanhosFragment ganhosFragment;
    GastosFragment gastosFragment;
    TotalFragment totalFragment;
    TabPageIndicator indicator;
    ViewPager pager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Holds the IDs of pages that missed the last broadcast; mIntentToUpdate is the intent to
     * replay to them when each page is selected.
     */
    private ArrayList<String> mIDToUpdate;
    private Intent mIntentToUpdate;
    /**
     * Holds the ID of the selected page, which addFinance uses to pick the target child.
     */
    private String currentItem;
    /**
     * Start position used only when App.FINACE_CURRENT_PAGE is still -1.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIDToUpdate = new ArrayList<>();
        this.currentPage = 0;
        fraStringsIDs = new ArrayList<>();
        // Values "1" to "5" each pick an order, and any other value falls to the final branch
        // (TOT, GAS, GAN). When opened with IS_NOTIFY and App.allGastosProxVenc is non-empty,
        // currentPage is set to the GAS position. For example, "3" orders TOT, GAN, GAS, so
        // currentPage becomes 2. Orders "1" and "4" already start on GAS, so they keep 0.
        if (App.getPreferencias().getIniciarComFinanca().equals("1")) {
            CONTENT = new String[]{getString(R.string.gastos), getString(R.string.ganhos), getString(R.string.totais)};
            ICONS = new int[]{R.drawable.tab_gastos, R.drawable.tab_ganhos, R.drawable.tab_total};
            fraStringsIDs.add("GAS");
            fraStringsIDs.add("GAN");
            fraStringsIDs.add("TOT");
        } else if (App.getPreferencias().getIniciarComFinanca().equals("2")) {
            CONTENT = new String[]{getString(R.string.ganhos), getString(R.string.gastos), getString(R.string.totais)};
            ICONS = new int[]{R.drawable.tab_ganhos, R.drawable.tab_gastos, R.drawable.tab_total};
            if (getActivity().getIntent().getBooleanExtra("IS_NOTIFY", false) && App.allGastosProxVenc != null && !App.allGastosProxVenc.isEmpty()) {
                this.currentPage = 1;
            }
            fraStringsIDs.add("GAN");
            fraStringsIDs.add("GAS");
            fraStringsIDs.add("TOT");
        } else if (App.getPreferencias().getIniciarComFinanca().equals("3")) {
            CONTENT = new String[]{getString(R.string.totais), getString(R.string.ganhos), getString(R.string.gastos)};
            ICONS = new int[]{R.drawable.tab_total, R.drawable.tab_ganhos, R.drawable.tab_gastos};
            if (getActivity().getIntent().getBooleanExtra("IS_NOTIFY", false) && App.allGastosProxVenc != null && !App.allGastosProxVenc.isEmpty()) {
                this.currentPage = 2;
            }
            fraStringsIDs.add("TOT");
            fraStringsIDs.add("GAN");
            fraStringsIDs.add("GAS");

        } else if (App.getPreferencias().getIniciarComFinanca().equals("4")) {
            //g, t, g
            CONTENT = new String[]{getString(R.string.gastos), getString(R.string.totais), getString(R.string.ganhos)};
            ICONS = new int[]{R.drawable.tab_gastos, R.drawable.tab_total, R.drawable.tab_ganhos};
            fraStringsIDs.add("GAS");
            fraStringsIDs.add("TOT");
            fraStringsIDs.add("GAN");
        } else if (App.getPreferencias().getIniciarComFinanca().equals("5")) {
            //g, t, g
            CONTENT = new String[]{getString(R.string.ganhos), getString(R.string.totais), getString(R.string.gastos)};
            ICONS = new int[]{R.drawable.tab_ganhos, R.drawable.tab_total, R.drawable.tab_gastos};
            if (getActivity().getIntent().getBooleanExtra("IS_NOTIFY", false) && App.allGastosProxVenc != null && !App.allGastosProxVenc.isEmpty()) {
                this.currentPage = 2;
            }
            fraStringsIDs.add("GAN");
            fraStringsIDs.add("TOT");
            fraStringsIDs.add("GAS");
        } else {
            //t, g, g
            CONTENT = new String[]{getString(R.string.totais), getString(R.string.gastos), getString(R.string.ganhos)};
            ICONS = new int[]{R.drawable.tab_total, R.drawable.tab_gastos, R.drawable.tab_ganhos};
            if (getActivity().getIntent().getBooleanExtra("IS_NOTIFY", false) && App.allGastosProxVenc != null && !App.allGastosProxVenc.isEmpty()) {
                this.currentPage = 1;
            }
            fraStringsIDs.add("TOT");
            fraStringsIDs.add("GAS");
            fraStringsIDs.add("GAN");
        }

        // Any of these three actions triggers the refresh logic below.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_TRANSACAO_SALVA");
        intentFilter.addAction("BROADCAST_TRANSACAO_EXCLUIDA");
        intentFilter.addAction("BROADCAST_RANGE_DATE_CHANGED");

        // Each broadcast replaces the pending list and intent, queuing every position except the
        // visible one. For example, with position 1 showing, the IDs at positions 0 and 2 are
        // queued, and the visible page is refreshed now.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mIDToUpdate = new ArrayList<>();
                mIntentToUpdate = intent;
                for (int i = 0; i < fraStringsIDs.size(); i++) {
                    if (i != pager.getCurrentItem())
                        mIDToUpdate.add(fraStringsIDs.get(i));
                }
                // The adapter's getItem returns the cached child for that position, creating it if
                // the field is still null.
                FinancaPagerBaseFragment financaPagerBaseFragment = (FinancaPagerBaseFragment) (adapter).getItem(pager.getCurrentItem());
                financaPagerBaseFragment.onUpdateData(intent);
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver outlives view recreation.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, intentFilter);

        // Only the pending list, action and the inicio/fim dates survive recreation; other extras
        // of the intent are lost. If nothing was pending at save time, the list comes back null,
        // which onPageSelected tolerates.
        if (savedInstanceState != null) {
            mIDToUpdate = (ArrayList<String>) savedInstanceState.getSerializable("lista");
            mIntentToUpdate = new Intent();
            mIntentToUpdate.setAction(savedInstanceState.getString("action"));
            mIntentToUpdate.putExtra("inicio", (Date) savedInstanceState.get("inicio"));
            mIntentToUpdate.putExtra("fim", (Date) savedInstanceState.get("fim"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is written only while a refresh is still pending. The inicio and fim extras are
        // read back as Date.
        if (mIDToUpdate != null && !mIDToUpdate.isEmpty()) {
            outState.putSerializable("lista", mIDToUpdate);
            outState.putSerializable("inicio", ((Date) mIntentToUpdate.getExtras().get("inicio")));
            outState.putSerializable("fim", ((Date) mIntentToUpdate.getExtras().get("fim")));
            outState.putString("action", mIntentToUpdate.getAction());
        }
    }

    @Override
    public void onDestroy() {
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The StyledIndicators theme applies to everything inflated by the cloned inflater,
        // including the tab indicator.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);

        // clone the inflater using the ContextThemeWrapper
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View rootView = localInflater.inflate(R.layout.fragment_simple_tabs, container, false);

        floatingActionsMenu = (FloatingActionsMenu) rootView.findViewById(R.id.multiple_actions);

        // The menu may be absent from the layout, so the buttons are wired only when it exists.
        // addFinance(0) adds a ganho and addFinance(1) a gasto.
        if (floatingActionsMenu != null) {

            final FloatingActionButton fabAddGanho = (FloatingActionButton) rootView.findViewById(R.id.fabAddGanho);
            final FloatingActionButton fabAddGasto = (FloatingActionButton) rootView.findViewById(R.id.fabAddGasto);

            fabAddGanho.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fabAddGanho.animateOut();
                    addFinance(0);
                }
            });

            fabAddGasto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fabAddGasto.animateOut();
                    addFinance(1);
                }
            });

        }
        // Hides the menu when the preference is off. The default is true on Ice Cream Sandwich and
        // later.
        if (floatingActionsMenu != null && !Preferencias.getBooleanPreference("CHK_MOSTRAR_BOTAO_FLUTUANTE", Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            floatingActionsMenu.setVisibility(View.GONE);
        }

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // A limit of 2 keeps all three pages alive, so the cached child references stay attached
        // while the user swipes.
        pager.setOffscreenPageLimit(2);
        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);

        // The sensor is set up only if ACAO_VIBRAR is nonzero or shake-to-new is enabled.
        // Otherwise mSensorManager stays null and onResume and onPause skip registration.
        if ((App.getIntPreferenceByDefault("ACAO_VIBRAR", 0) != 0) || Preferencias.getBooleanPreference("CHK_SHAKE_TO_NEW_FINANCE", false)) {

            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mShakeDetector = new ShakeDetector();
            mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

                @Override
                public void onShake(int count) {
                    // With CHK_SHAKE_TO_NEW_FINANCE on, a shake vibrates and then adds an entry on
                    // a GAS or GAN page; on TOT it only vibrates. With it off, only the GAS page
                    // reacts, through gastosFragment.onShake.
                    if (count > 0) {
                        boolean isGastosDisplayed = gastosFragment != null && fraStringsIDs.get(pager.getCurrentItem()).equals("GAS");
                        boolean isGanhosDisplayed = ganhosFragment != null && fraStringsIDs.get(pager.getCurrentItem()).equals("GAN");

                        if (Preferencias.getBooleanPreference("CHK_SHAKE_TO_NEW_FINANCE", false)) {
                            App.Vibrate();
                            if (isGastosDisplayed) {
                                gastosFragment.addGasto(null);
                            } else if (isGanhosDisplayed) {
                                ganhosFragment.addGanho();
                            }
                        } else if (isGastosDisplayed) {
                            App.Vibrate();
                            gastosFragment.onShake();
                        }
                    }
                }
            });
        }

        // Starts at the first ID; onPageSelected keeps it in step when the page changes.
        currentItem = fraStringsIDs.get(0);

        return rootView;
    }

    /**
     * tipo 0 calls addGanho and any other value calls addGasto(null) on the child matching
     * currentItem. Nothing is added while that child is still null.
     */
    private void addFinance(final int tipo) {
        if (currentItem.equals("TOT") && totalFragment != null) {
            if (tipo == 0)
                totalFragment.addGanho();
            else
                totalFragment.addGasto(null);
        } else if (currentItem.equals("GAS") && gastosFragment != null) {
            if (tipo == 0)
                gastosFragment.addGanho();
            else
                gastosFragment.addGasto(null);
        } else if (currentItem.equals("GAN") && ganhosFragment != null) {
            if (tipo == 0)
                ganhosFragment.addGanho();
            else
                ganhosFragment.addGasto(null);
        }
        // The Handler is created in a click callback on the main thread, so after 250 ms the menu
        // toggle runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        floatingActionsMenu.toggle();
                    }
                });
            }
        }, 250);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // After recreation the child manager may already hold restored children. Reassigning the
        // fields makes getItem return those instances instead of building duplicates, and the loop
        // stops once all three are found.
        if (getChildFragmentManager().getFragments() != null && !getChildFragmentManager().getFragments().isEmpty()) {
            for (int i = 0; i < getChildFragmentManager().getFragments().size() && (ganhosFragment == null || gastosFragment == null || totalFragment == null); i++) {
                if (getChildFragmentManager().getFragments().get(i) instanceof GastosFragment) {
                    gastosFragment = (GastosFragment) getChildFragmentManager().getFragments().get(i);
                } else if (getChildFragmentManager().getFragments().get(i) instanceof GanhosFragment) {
                    ganhosFragment = (GanhosFragment) getChildFragmentManager().getFragments().get(i);
                }
                if (getChildFragmentManager().getFragments().get(i) instanceof TotalFragment) {
                    totalFragment = (TotalFragment) getChildFragmentManager().getFragments().get(i);
                }
            }
        }

        adapter = new PageAdapterFinance(getChildFragmentManager());

        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        // Set on the indicator, which passes on the pager's page events.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // If the selected page is pending, it is removed from the list and gets the stored
                // intent. Once the list is empty the intent is dropped. For example, after a
                // broadcast on position 0, selecting 1 refreshes it, then selecting 2 refreshes it
                // and clears mIntentToUpdate.
                currentItem = fraStringsIDs.get(i);
                if (mIDToUpdate != null) {
                    if (!mIDToUpdate.isEmpty() && mIDToUpdate.contains(currentItem)) {
                        mIDToUpdate.remove(currentItem);
                        FinancaPagerBaseFragment financaPagerBaseFragment = (FinancaPagerBaseFragment) (adapter).getItem(i);
                        financaPagerBaseFragment.onUpdateData(mIntentToUpdate);
                    }
                    if (mIDToUpdate.isEmpty()) {
                        mIDToUpdate = new ArrayList<>();
                        mIntentToUpdate = null;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // A value of -1 means no page is remembered. The first display uses currentPage, and later
        // view creations restore the page saved in onDestroyView.
        if (App.FINACE_CURRENT_PAGE == -1) {
            App.FINACE_CURRENT_PAGE = currentPage;
            indicator.setCurrentItem(currentPage);
        } else {
            indicator.setCurrentItem(App.FINACE_CURRENT_PAGE);
        }
    }

    @Override
    public boolean finish() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Remembered here so that the next onActivityCreated reopens the same tab.
        App.FINACE_CURRENT_PAGE = pager.getCurrentItem();
    }

    @Override
    public boolean onBackPressed() {
        // Every non-null child gets the back press with no short circuit, and the result is true
        // if any of them consumed it.
        boolean result = false;
        if (totalFragment != null && totalFragment.onBackPressed()) {
            result = true;
        }
        if (gastosFragment != null && gastosFragment.onBackPressed()) {
            result = true;
        }
        if (ganhosFragment != null && ganhosFragment.onBackPressed()) {
            result = true;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shake events are received only while the fragment is resumed, at the UI sensor rate.
        if (mSensorManager != null) {
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mShakeDetector);
        }
        super.onPause();
    }

    /**
     * Maps each position through fraStringsIDs to a single shared instance of each child held in
     * the outer fields. Any ID other than GAS or GAN yields the total page.
     */
    class PageAdapterFinance extends FragmentStatePagerAdapter implements IconPagerAdapter {

        public PageAdapterFinance(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FinancaPagerBaseFragment fragment;
            if (fraStringsIDs.get(position).equals("GAS")) {
                if (gastosFragment == null)
                    gastosFragment = GastosFragment_.builder().build();
                fragment = gastosFragment;
            } else if (fraStringsIDs.get(position).equals("GAN")) {
                if (ganhosFragment == null)
                    ganhosFragment = GanhosFragment_.builder().build();
                fragment = ganhosFragment;
            } else {
                if (totalFragment == null)
                    totalFragment = TotalFragment_.builder().build();
                fragment = totalFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT; the title is uppercased with the default
            // locale.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getIconResId(int index) {
            return ICONS[index];
        }

        @Override
        public int getCount() {
            // The page count follows CONTENT, which onCreate always fills with three titles.
            return CONTENT.length;
        }
    }
}
