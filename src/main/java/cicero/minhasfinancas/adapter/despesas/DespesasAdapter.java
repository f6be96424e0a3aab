/*
 * Lists expenses for a loader-backed list and keeps their totals in step with what is shown.
 * queryItems loads expenses across months through the Despesas provider, then narrows them by a
 * numeric status code and by a weekday period, recomputing the totals after each step. The
 * resulting pair of totals and list, plus the last filter, stay in fields so getTotals can reuse
 * them without another query. getItemView and onItemClick both choose between a single-expense row
 * and a card-grouped row from groupByCard and the item's confirmed flag. Display preferences are
 * reread from Prefs at construction and before every query.
 */
package cicero.minhasfinancas.adapter.despesas;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.activity.cartao_credito.ExtratoCartaoActivity_;
import cicero.minhasfinancas.activity.despesa.DespesaDetalhesActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas;
import cicero.minhasfinancas.entity.system.TotalFinancas;
import cicero.minhasfinancas.util.Holder;
import cicero.minhasfinancas.views.row.DespesaAgrupadaRow;
import cicero.minhasfinancas.views.row.DespesaAgrupadaRow_;
import cicero.minhasfinancas.views.row.DespesaRow;
import cicero.minhasfinancas.views.row.DespesaRow_;
import cicero.minhasfinancas.views.row.RowView;

import com.pixplicity.easyprefs.library.Prefs;

import org.joda.time.DateTimeConstants;

import java.util.ArrayList;
import java.util.List;

public class DespesasAdapter extends BaseLoaderAdapter<Despesa, FiltroDespesa> {

    /**
     * With groupByCard false, confirmed expenses render as card-grouped rows and open the card
     * statement instead of the detail screen. showDetails is changed only through setShowDetails.
     */
    private boolean invertCategoryMarks, zebraStripes, showCategories, groupByCard = false, showNotes = false, showDetails;
    private DespesaRow.OnGastoCallbacks callbacks;
    /**
     * first holds the totals and second the exact list they were computed from; queryItems and
     * getTotals both replace it.
     */
    private Pair<TotalFinancas, List<Despesa>> totalDespesas;
    /**
     * Last filter given to queryItems; getTotals reads its recurring flag to decide whether the
     * stored totals can be reused.
     */
    private FiltroDespesa filtro;
    private DespesaAgrupadaRow.OnDespesasAgrupadasCartaoListener cartaoListener;

    public DespesasAdapter(@NonNull Activity activity, @NonNull LoaderManager manager, int loader, DespesaRow.OnGastoCallbacks callbacks, DespesaAgrupadaRow.OnDespesasAgrupadasCartaoListener cartaoListener) {
        super(activity, manager, loader, new ArrayList<Despesa>(), true);
        this.callbacks = callbacks;
        this.cartaoListener = cartaoListener;

        // Loading here means rows built before the first query already use the stored display
        // flags.
        loadPreferences();
    }

    /**
     * Keeps items whose due-date weekday matches the period, using Joda numbering where MONDAY is
     * 1 and SUNDAY is 7, so DiasUteis (weekDay < SATURDAY) keeps Monday to Friday. The switch
     * value is the same on every pass, so an unlisted period returns the input list itself on the
     * first item, before output gets anything. With an empty input the loop never runs and a new
     * empty list is returned for any period.
     */
    private List<Despesa> filterByWeekday(@NonNull FiltroEstatisticas.Custom period, @NonNull List<Despesa> input) {
        List<Despesa> output = new ArrayList<>();
        int weekDay;

        for (int i = 0; i < input.size(); i++) {
            weekDay = input.get(i).getDataVencimentoDT().getDayOfWeek();

            switch (period) {
                case Segundas:
                    if (weekDay == DateTimeConstants.MONDAY)
                        output.add(input.get(i));
                    break;

                case Tercas:
                    if (weekDay == DateTimeConstants.TUESDAY)
                        output.add(input.get(i));
                    break;

                case Quartas:
                    if (weekDay == DateTimeConstants.WEDNESDAY)
                        output.add(input.get(i));
                    break;

                case Quintas:
                    if (weekDay == DateTimeConstants.THURSDAY)
                        output.add(input.get(i));
                    break;

                case Sextas:
                    if (weekDay == DateTimeConstants.FRIDAY)
                        output.add(input.get(i));
                    break;

                case Sabados:
                    if (weekDay == DateTimeConstants.SATURDAY)
                        output.add(input.get(i));
                    break;

                case Domingos:
                    if (weekDay == DateTimeConstants.SUNDAY)
                        output.add(input.get(i));
                    break;

                case FinaisSemana:
                    if (weekDay == DateTimeConstants.SATURDAY || weekDay == DateTimeConstants.SUNDAY)
                        output.add(input.get(i));
                    break;

                case DiasUteis:
                    if (weekDay < DateTimeConstants.SATURDAY)
                        output.add(input.get(i));
                    break;

                default:
                    return input;
            }
        }

        return output;
    }

    /**
     * Turns a status code into a per-item test; code 1 keeps exactly the items that fail the tests
     * of codes 0, 2 and 3. Codes outside 0 to 4 return the same input list object, which is why
     * queryItems copies the result.
     */
    private List<Despesa> filterByStatus(int status, List<Despesa> input) {
        List<Despesa> output = new ArrayList<>();

        switch (status) {
            case 4: // pendentes
                for (int i = 0; i < input.size(); i++) {
                    if (!input.get(i).isEfetivada())
                        output.add(input.get(i));
                }
                break;

            case 3: // atrasadas
                for (int i = 0; i < input.size(); i++) {
                    if (input.get(i).isVencida())
                        output.add(input.get(i));
                }
                break;

            case 2: // vencendo
                for (int i = 0; i < input.size(); i++) {
                    if (input.get(i).isProximo())
                        output.add(input.get(i));
                }
                break;

            case 1: // agendadas
                for (int i = 0; i < input.size(); i++) {
                    if (!input.get(i).isVencida() && !input.get(i).isProximo() && !input.get(i).isEfetivada())
                        output.add(input.get(i));
                }
                break;

            case 0: // pagas
                for (int i = 0; i < input.size(); i++) {
                    if (input.get(i).isEfetivada())
                        output.add(input.get(i));
                }
                break;

            default:
                return input;
        }

        return output;
    }

    /**
     * Categories are shown unless turned off; the other flags stay off until set.
     */
    private void loadPreferences() {
        invertCategoryMarks = Prefs.getBoolean("INVERTER_MARCACAO_CATEGORIAS", false);
        zebraStripes = Prefs.getBoolean("ZEBRAR", false);
        showCategories = Prefs.getBoolean("CHK_SHOW_CATEGORIAS_DESP", true);
        showNotes = Prefs.getBoolean("CHECK_EXIBIR_OBSERVACOES_LISTA", false);
    }

    /**
     * Deleted expenses are left out of the sums, but the count is the full list size. Five
     * expenses with one deleted give sums over four and a count of 5.
     */
    private TotalFinancas computeTotals(@NonNull List<Despesa> despesas) {
        Holder<TotalFinancas> holder = new Holder<>(new TotalFinancas());

        for (Despesa despesa : despesas) {
            // pula excluidos
            if (despesa.isExcluido()) continue;

            TotalFinancas.accumulate(despesa, holder);
        }

        holder.value.setCount(despesas.size());

        return holder.value;
    }

    /**
     * Retorna o total das despesas do adapter.
     */
    public TotalFinancas getTotals() {
        // tenta retornar os totais anteriores, que ainda ja respeitam o filtro
        if (totalDespesas != null && (filtro == null || !filtro.isShowRecurring())) {
            // The stored pair is reused after a query when no filter is set or it doesn't show
            // recurring items; otherwise the totals are rebuilt from the loader's current data.
            return totalDespesas == null ? null : totalDespesas.first;
        }

        // calcula os totais usando as despesas correntes
        if (getCurrentDespesas() != null) {
            // Stores the loader's list with its totals, so the next cached return matches this
            // data.
            totalDespesas = Pair.create(computeTotals(getCurrentDespesas()), getCurrentDespesas());
        }

        // Null when there is neither a loader result nor an earlier query.
        return totalDespesas == null ? null : totalDespesas.first;
    }

    public List<Despesa> getCurrentDespesas() {
        // Null before a loader exists; otherwise whatever data the loader last delivered.
        return getLoader() == null ? null : getLoader().getData();
    }

    @Override
    public View getItemView(final int position, View v, ViewGroup parent, Despesa item) {
        RowView currentView = null;

        // despesa comum (ou agrupamento por cartao desativado)
        if (groupByCard || !item.isConfirmado()) {
            // A recycled grouped row can't show a single expense, so a new row is built; a
            // recycled DespesaRow is reused with its callbacks set again.
            if (v == null || v instanceof DespesaAgrupadaRow) {
                currentView = DespesaRow_.build(getContext(), showCategories, invertCategoryMarks, zebraStripes, callbacks, groupByCard);
            } else {
                currentView = RowView.fromView(v);
                ((DespesaRow) currentView).setOnGastoCallbacks(callbacks);
            }

            DespesaRow row = ((DespesaRow) currentView);
            // showNotes comes from preferences, showDetails from setShowDetails.
            row.bindDespesa(item, position, showNotes, showDetails);

            // outro tipo de row para despesas agrupadas por cartao
        } else {
            // A recycled single-expense row is replaced for the same reason: the two row types
            // aren't interchangeable.
            if (v == null || v instanceof DespesaRow) {
                currentView = DespesaAgrupadaRow_.build(getContext(), zebraStripes);
            } else {
                currentView = RowView.fromView(v);
            }

            ((DespesaAgrupadaRow) currentView).bind(item, position, cartaoListener);
        }

        return currentView;
    }

    @Override
    public void onItemClick(View v, Despesa item, int pos) {
        // Mirrors getItemView: a plain unconfirmed expense opens its details, a confirmed one
        // opens its card statement for the month, with the due date moved to day 1 (a due date on
        // the 17th becomes the 1st). When groupByCard is true, an unconfirmed item opens nothing.
        if (!groupByCard && !item.isConfirmado()) {
            DespesaDetalhesActivity_.intentFor(getContext())
                    .despesa(item)
                    .start();

        } else {
            if (item.isConfirmado()) {
                // abre o extrato do cartao no mes da despesa agrupada
                ExtratoCartaoActivity_.intentFor(getContext())
                        .cartao(item.getCartaoCredito())
                        .mes(item.getDataVencimentoDT().withDayOfMonth(1))
                        .start();
            }
        }
    }

    @Override
    protected List<Despesa> queryItems(FiltroDespesa filtro) {
        // Rereading here lets changed preferences apply on each reload.
        loadPreferences();

        // Kept for getTotals' recurring check.
        this.filtro = filtro;

        List<Despesa> despesas;
        Despesas provider = new Despesas();

        // consulta as despesas
        totalDespesas = provider.queryAcrossMonths(filtro);
        // The provider is released right after the query; its pair becomes the starting totals.
        provider.dispose();

        despesas = totalDespesas.second;

        // aplica filtro de status
        if (!TextUtils.isEmpty(filtro.getType()) && TextUtils.isDigitsOnly(filtro.getType())) {
            // getType() holds the status code passed to filterByStatus (a saved report keeps there
            // the status letters its query applies). The copy keeps later steps from changing the
            // list that filterByStatus may return unchanged.
            despesas = new ArrayList<>(filterByStatus(Integer.parseInt(filtro.getType()), despesas));

            // Recomputing keeps the totals equal to the narrowed list rather than the full query.
            totalDespesas = Pair.create(computeTotals(despesas), despesas);
        }

        if (filtro.getPeriod() != null) {
            // Runs after the status step, so both narrowings combine: status 0 with Sabados keeps
            // only paid Saturday expenses.
            despesas = new ArrayList<>(filterByWeekday(filtro.getPeriod(), despesas));

            totalDespesas = Pair.create(computeTotals(despesas), despesas);
        }

        // Whenever a narrowing ran, this is the same list held in totalDespesas.second.
        return despesas;
    }

    /**
     * Takes effect for rows bound after the call.
     */
    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }
}
