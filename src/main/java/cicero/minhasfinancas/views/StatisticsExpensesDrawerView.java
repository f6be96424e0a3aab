/*
 * Displays a drawer panel with today's expense total, two buttons that open the new-income and
 * new-expense screens, and a popup menu of options. reload and loadData start an AsyncTask that
 * sums today's expenses for the current profile off the UI thread and stores the result in
 * valueToday. onPostExecute then shows the formatted value and swaps the progress bar for the
 * content. The menu's checkboxes for excluding fixed and installment expenses become the two flags
 * of that sum, and their states are saved through Prefs under keys the owner supplies. The key
 * setters use the menu items built in initViews, so they only work after construction has run
 * initViews.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.pixplicity.easyprefs.library.Prefs;

import org.joda.time.LocalDate;

public class StatisticsExpensesDrawerView
        extends LinearLayout {

    /**
     * Prefs keys supplied by the owner; while a key is null or empty, toggling its menu item
     * changes the checkbox but saves nothing.
     */
    private String keyPreferenceAtalhoAdicionarFinancas, keyPreferenceNaoListarFixos, keyPreferenceNaoListarParcelados;
    private MenuItem menuNaoConsiderarFixos, menuNaoConsiderarParcelados, menuAtalhoAdicionarFinancas;

    private ProgressBar progressBar;
    private View linearAddFinanca, linearContainer, imageExpense, imageDeposit;
    private TextView todayText;

    /**
     * Called before either add button launches its activity.
     */
    private OnStatisticsDrawerListsner listener;

    // data
    private double valueToday;

    public StatisticsExpensesDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In a design-tool preview nothing is inflated, so the menu items and child views stay
        // null.
        if (!isInEditMode()) {
            initViews();
        }
    }

    public StatisticsExpensesDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            initViews();
        }
    }

    public StatisticsExpensesDrawerView(Context context) {
        super(context);

        if (!isInEditMode()) {
            initViews();
        }
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.view_estatistica_drawer, null);
        linearContainer = root.findViewById(R.id.linearContainer);
        linearAddFinanca = root.findViewById(R.id.linearAddFinanca);
        imageDeposit = root.findViewById(R.id.imageDepositar);
        imageExpense = root.findViewById(R.id.imageGasto);
        todayText = (TextView) root.findViewById(R.id.textViewHoje);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        // The spinner shows from construction until the first LoadData finishes.
        progressBar.setVisibility(VISIBLE);

        // click listeners
        imageDeposit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (getOnStatisticsDrawerListsner() != null)
                    getOnStatisticsDrawerListsner().onOptionSelected();

                // The activity starts 250 ms later, posted on the clicked view's queue, so the
                // listener's onOptionSelected runs first.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NovaReceitaActivity_.intentBuilder(getContext()).start();
                    }
                }, 250);
            }
        });
        imageExpense.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (getOnStatisticsDrawerListsner() != null)
                    getOnStatisticsDrawerListsner().onOptionSelected();

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getContext(), NovaDespesaActivity_.class);
                        intent.putExtra("NewGasto", "NewGasto");
                        getContext().startActivity(intent);
                    }
                }, 250);
            }
        });

        // pop up menu
        View menuButton = root.findViewById(R.id.imageButton);
        // One popup is built per view and reused on every click, so the menu items held in fields
        // keep their checked states between showings.
        final PopupMenu popupMenu = new PopupMenu(getContext(), menuButton);
        popupMenu.inflate(R.menu.menu_estatisticas_drawer);
        menuNaoConsiderarFixos = popupMenu.getMenu().findItem(R.id.nao_considerar_fixos);
        menuNaoConsiderarParcelados = popupMenu.getMenu().findItem(R.id.nao_considerar_parcelados);
        menuAtalhoAdicionarFinancas = popupMenu.getMenu().findItem(R.id.atalho_adicionar_fianca);

        // The shortcut row starts hidden; setKeyPreferenceAtalhoAdicionarFinancas or the menu
        // toggle can show it.
        linearAddFinanca.setVisibility(GONE);

        // The menu button only shows when the idioma string resource is "pt"; otherwise the
        // filters can only come from the values loaded by the setters.
        if (!getContext().getString(R.string.idioma).equals("pt")) {
            menuButton.setVisibility(GONE);
        }

        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same item handler is set again on every button click, just before show.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.menu_update:
                                reload();
                                break;
                            case R.id.nao_considerar_fixos:
                                // The popup does not flip checkable items by itself, so the state
                                // is toggled by hand here, before saving it and reloading with the
                                // new filter.
                                menuNaoConsiderarFixos.setChecked(!menuNaoConsiderarFixos.isChecked());
                                if (getKeyPreferenceNaoListarFixos() != null && getKeyPreferenceNaoListarFixos().length() > 0)
                                    Prefs.putBoolean(getKeyPreferenceNaoListarFixos(), menuNaoConsiderarFixos.isChecked());
                                reload();
                                break;

                            case R.id.nao_considerar_parcelados:
                                menuNaoConsiderarParcelados.setChecked(!menuNaoConsiderarParcelados.isChecked());
                                if (getKeyPreferenceNaoListarParcelados() != null && getKeyPreferenceNaoListarParcelados().length() > 0)
                                    Prefs.putBoolean(getKeyPreferenceNaoListarParcelados(), menuNaoConsiderarParcelados.isChecked());
                                reload();
                                break;
                            case R.id.atalho_adicionar_fianca:
                                menuAtalhoAdicionarFinancas.setChecked(!menuAtalhoAdicionarFinancas.isChecked());
                                // The shortcut toggle only shows or hides the row and plays the
                                // slide-in when it appears; it does not reload because it does not
                                // affect the total.
                                linearAddFinanca.setVisibility(menuAtalhoAdicionarFinancas.isChecked() ? VISIBLE : GONE);
                                if (menuAtalhoAdicionarFinancas.isChecked()) {
                                    YoYo.with(Techniques.SlideInRight)
                                            .playOn(linearAddFinanca);
                                }

                                if (getKeyPreferenceAtalhoAdicionarFinancas() != null && getKeyPreferenceAtalhoAdicionarFinancas().length() > 0)
                                    Prefs.putBoolean(getKeyPreferenceAtalhoAdicionarFinancas(), menuAtalhoAdicionarFinancas.isChecked());

                                break;
                        }

                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        // The root was inflated with a null parent, so it gets match_parent params here before
        // being added to this layout.
        root.setLayoutParams(new LinearLayout.
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(root);
    }

    public String getKeyPreferenceAtalhoAdicionarFinancas() {
        return keyPreferenceAtalhoAdicionarFinancas;
    }

    public String getKeyPreferenceNaoListarFixos() {
        return keyPreferenceNaoListarFixos;
    }

    public String getKeyPreferenceNaoListarParcelados() {
        return keyPreferenceNaoListarParcelados;
    }

    public OnStatisticsDrawerListsner getOnStatisticsDrawerListsner() {
        return listener;
    }

    public double getValueToday() {
        return valueToday;
    }

    public void reload() {
        // A checked item means "don't consider", so the flags are inverted: fixos checked and
        // parcelados unchecked gives loadData(false, true). If the menu items are null (preview
        // mode), both kinds are included.
        if (menuNaoConsiderarFixos != null && menuNaoConsiderarParcelados != null) {
            loadData(!menuNaoConsiderarFixos.isChecked(), !menuNaoConsiderarParcelados.isChecked());

        } else {
            loadData(true, true);
        }
    }

    public void loadData(boolean incuirFixos, boolean incuirParcelados) {
        // An AsyncTask instance can run only once, so each call creates a new one; overlapping
        // calls each overwrite valueToday and the text when they finish.
        new LoadData().execute(incuirFixos, incuirParcelados);
    }

    public void setKeyPreferenceAtalhoAdicionarFinancas(String keyPreferenceAtalhoAdicionarFinancas) {
        this.keyPreferenceAtalhoAdicionarFinancas = keyPreferenceAtalhoAdicionarFinancas;
        // An unsaved key reads as false, so on first use the shortcut row is hidden and neither
        // filter is active.
        menuAtalhoAdicionarFinancas.setChecked(Prefs.getBoolean(getKeyPreferenceAtalhoAdicionarFinancas(), false));
        linearAddFinanca.setVisibility(menuAtalhoAdicionarFinancas.isChecked() ? View.VISIBLE : View.GONE);
    }

    public void setKeyPreferenceNaoListarFixos(String keyPreferenceNaoListarFixos) {
        this.keyPreferenceNaoListarFixos = keyPreferenceNaoListarFixos;
        menuNaoConsiderarFixos.setChecked(Prefs.getBoolean(getKeyPreferenceNaoListarFixos(), false));
    }

    public void setKeyPreferenceNaoListarParcelados(String keyPreferenceNaoListarParcelados) {
        this.keyPreferenceNaoListarParcelados = keyPreferenceNaoListarParcelados;
        menuNaoConsiderarParcelados.setChecked(Prefs.getBoolean(getKeyPreferenceNaoListarParcelados(), false));
    }

    public void setOnStatisticsDrawerListsner(OnStatisticsDrawerListsner listsner) {
        this.listener = listsner;
    }

    /**
     * Holds only the Situation enum with its three levels, Less, Neutral and Most; the class
     * declares no fields.
     */
    public static class InformationObject {
        public enum Situation {
            Less,
            Neutral,
            Most
        }
    }

    public interface OnStatisticsDrawerListsner {
        void onOptionSelected();
    }

    /**
     * Takes two flags, [0] to include fixed expenses and [1] to include installment expenses,
     * computes the sum in the background and updates the views on the UI thread.
     */
    private class LoadData
            extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... params) {
            LocalDate day = LocalDate.now();
            LocalDate dataInicio = LocalDate.now();
            int contadorSemanas = 0;

            // retrocede até o segundo domingo encontrado (resultado não utilizado)
            while (contadorSemanas < 2) {
                if (dataInicio.getDayOfWeek() == 7) {
                    contadorSemanas++;
                }
                if (contadorSemanas < 2)
                    dataInicio = dataInicio.minusDays(1);
            }

            // dados
            ProfileManager profileManager = ProfileManager.getInstance();
            // The profile comes from the ProfileManager singleton when the task runs, not when
            // reload was called.
            int profileId = profileManager.getProfileId();
            Despesas despesas = new Despesas();
            // Today's date is the first date bound, with null as the second; the two flags pass
            // through in the order loadData received them, and the Despesas instance is disposed
            // right after the sum.
            valueToday = despesas.sumTotal(profileId, day.toDate(), null, params[0], params[1]);
            despesas.dispose();

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the UI thread, so the sum computed in the background is formatted as
            // currency and shown here.
            todayText.setText(NumberUtil.formatCurrency(valueToday));

            linearContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(GONE);
        }

        @Override
        public void onPreExecute() {
            // INVISIBLE, unlike GONE, keeps the container's space during loading, so the drawer
            // layout does not shift when it reappears.
            linearContainer.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
        }
    }
}
