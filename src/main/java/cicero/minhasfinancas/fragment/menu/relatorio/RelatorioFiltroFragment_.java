/*
 * Binds the report filter screen's views and click handlers to RelatorioFiltroFragment and saves
 * and restores its selections. Filter loading and saving move to background threads, and the
 * result callbacks run on the UI thread. In onCreate the fragment registers itself with its own
 * OnViewChangedNotifier. Once the view is created, onViewChanged finds every widget, wires the
 * select and clear chips to their handlers and then calls setupViews. onDestroyView drops every
 * view field, and a nested builder creates instances with arguments.
 */
package cicero.minhasfinancas.fragment.menu.relatorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.filtro.FiltroRelatorio;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.EditTextDateTimePicker;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RelatorioFiltroFragment_
    extends RelatorioFiltroFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Valid only between onCreateView and onDestroyView; internalFindViewById returns null outside
     * that span.
     */
    private View rootView_;

    public RelatorioFiltroFragment_() {
        new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return ((T) rootView_.findViewById(id));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = super.onCreateView(inflater, container, savedInstanceState);
        if (_view == null) {
            // Used only when the superclass supplies no view; attachToRoot is false because the
            // fragment manager adds the returned view to the container itself.
            _view = inflater.inflate(R.layout.fragment_relatorio_filtro, container, false);
        }
        rootView_ = _view;
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped along with the layout so the destroyed widgets are not kept
        // alive. onViewChanged binds them again when a new view is created.
        rootView_ = null;
        startDatePicker = null;
        endDatePicker = null;
        dateReferenceSpinner = null;
        entryKindSpinner = null;
        orderSpinner = null;
        optionsPanel = null;
        statusSpinner = null;
        descriptionEditText = null;
        navigationMoreButton = null;
        accountsChipGroup = null;
        creditCardsChipGroup = null;
        categoriesChipGroup = null;
        categoriesChip = null;
        categoriesClearChip = null;
        accountsChip = null;
        accountsClearChip = null;
        creditCardsChip = null;
        creditCardsClearChip = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in restoreSavedInstanceState_. The four lists and filtro go
        // in as Serializable, so their elements must be serializable for the save to succeed.
        outState.putInt("tipoPesquisa", tipoPesquisa);
        outState.putSerializable("subcatsSelecionadasDesp", expenseCategories);
        outState.putSerializable("subcatsSelecionadasRec", revenueCategories);
        outState.putSerializable("contasSelecionadas", accounts);
        outState.putSerializable("cartoesSelecionados", creditCards);
        outState.putSerializable("filtroRelatorio", filtro);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is not in the layout; a cast would throw if the id
        // belongs to a widget of another type.
        startDatePicker = ((EditTextDateTimePicker) hasViews.internalFindViewById(R.id.txtDataInicio));
        endDatePicker = ((EditTextDateTimePicker) hasViews.internalFindViewById(R.id.txtDataFinal));
        dateReferenceSpinner = ((Spinner) hasViews.internalFindViewById(R.id.spinnerData));
        entryKindSpinner = ((Spinner) hasViews.internalFindViewById(R.id.spinnerRecorrencia));
        orderSpinner = ((Spinner) hasViews.internalFindViewById(R.id.spinnerOrdenar));
        // Left as a plain View, so any widget type with this id is accepted.
        optionsPanel = hasViews.internalFindViewById(R.id.contentCartoes);
        statusSpinner = ((Spinner) hasViews.internalFindViewById(R.id.spinnerStatus));
        descriptionEditText = ((MaterialEditText) hasViews.internalFindViewById(R.id.textHashtag));
        navigationMoreButton = ((ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonNavigationMore));
        accountsChipGroup = ((ChipGroup) hasViews.internalFindViewById(R.id.chipGroupContas));
        creditCardsChipGroup = ((ChipGroup) hasViews.internalFindViewById(R.id.chipGroupCartoes));
        categoriesChipGroup = ((ChipGroup) hasViews.internalFindViewById(R.id.chipGroupCategorias));
        categoriesChip = ((Chip) hasViews.internalFindViewById(R.id.buttonCategroias));
        categoriesClearChip = ((Chip) hasViews.internalFindViewById(R.id.buttonCategroiasRemoveAll));
        accountsChip = ((Chip) hasViews.internalFindViewById(R.id.buttonContas));
        accountsClearChip = ((Chip) hasViews.internalFindViewById(R.id.buttonContasRemoveAll));
        creditCardsChip = ((Chip) hasViews.internalFindViewById(R.id.buttonCartoes));
        creditCardsClearChip = ((Chip) hasViews.internalFindViewById(R.id.buttonCartoesRemoveAll));
        {
            // Each listener is set only when its view exists, so a layout without one of these
            // chips just skips that handler.
            View view = hasViews.internalFindViewById(R.id.buttonCategroiasRemoveAll);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RelatorioFiltroFragment_.this.clearCategories();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.buttonContasRemoveAll);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RelatorioFiltroFragment_.this.clearAccounts();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.buttonCartoesRemoveAll);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RelatorioFiltroFragment_.this.clearCreditCards();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.buttonCategroias);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RelatorioFiltroFragment_.this.selectCategories();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.buttonContas);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RelatorioFiltroFragment_.this.selectAccounts();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.buttonCartoes);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RelatorioFiltroFragment_.this.selectCreditCards();
                    }

                }
                );
            }
        }
        // Called last so setupViews can rely on every view field and click listener already being
        // in place.
        setupViews();
    }

    public static RelatorioFiltroFragment_.FragmentBuilder_ builder() {
        // Set arguments on the returned builder, then call build to get a fragment with this
        // wiring active.
        return new RelatorioFiltroFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while the base onCreate runs go to this fragment's notifier, including
        // this fragment itself through restoreSavedInstanceState_. The previous notifier is then
        // put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        restoreSavedInstanceState_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Runs before the null check, so a first creation with no saved state still gets
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        if (savedInstanceState == null) {
            return;
        }
        // The casts are unchecked. Each missing key leaves null in the lists and filtro, and 0 in
        // tipoPesquisa.
        tipoPesquisa = savedInstanceState.getInt("tipoPesquisa");
        expenseCategories = ((ArrayList) savedInstanceState.getSerializable("subcatsSelecionadasDesp"));
        revenueCategories = ((ArrayList) savedInstanceState.getSerializable("subcatsSelecionadasRec"));
        accounts = ((ArrayList) savedInstanceState.getSerializable("contasSelecionadas"));
        creditCards = ((ArrayList) savedInstanceState.getSerializable("cartoesSelecionados"));
        filtro = ((FiltroRelatorio) savedInstanceState.getSerializable("filtroRelatorio"));
    }

    @Override
    void loadFilterInBackground(final FiltroRelatorio filter) {
        // The superclass body runs on a BackgroundExecutor thread and this call returns at once.
        // The empty id and serial with a zero delay give the task no cancel id, no delay and no
        // serial queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RelatorioFiltroFragment_.super.loadFilterInBackground(filter);
                } catch (final Throwable e) {
                    // Any throwable goes to the default uncaught exception handler, so an error on
                    // the pool thread is reported like an uncaught one instead of vanishing.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void saveFilterInBackground() {
        // Same pattern as loading. With no serial key, two saves started close together are not
        // queued behind each other.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RelatorioFiltroFragment_.super.saveFilterInBackground();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void showFilterResult(final Exception exception, final boolean error) {
        // Posted to the UI thread with no delay, so the superclass body may touch views whichever
        // thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RelatorioFiltroFragment_.super.showFilterResult(exception, error);
            }

        }
        , 0L);
    }

    @Override
    void onFilterLoaded(final FiltroRelatorio filter, final Exception exception) {
        // Moves the superclass handling of the loaded filter and its exception onto the UI thread,
        // where views can be updated.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RelatorioFiltroFragment_.super.onFilterLoaded(filter, exception);
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RelatorioFiltroFragment>
    {


        @Override
        public RelatorioFiltroFragment build() {
            // Creates this subclass rather than RelatorioFiltroFragment, because only the subclass
            // binds views, restores state and moves work between threads.
            RelatorioFiltroFragment_ fragment_ = new RelatorioFiltroFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * Per-instance bean map keyed by class; getBean returns null for a key that was never put.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
