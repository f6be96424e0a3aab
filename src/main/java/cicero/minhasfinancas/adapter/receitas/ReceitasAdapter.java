/*
 * Loads receitas for the date range in a FiltroReceita and shows them as ReceitaRowView rows. When
 * the range covers more than one month, the records are queried one month at a time and the totals
 * and lists are merged. They can then be narrowed by a numeric status code and by a day-of-week
 * option, with the totals recomputed each time. Each query leaves its totals and list in
 * cachedResult, which getTotals reads. Display flags come from preferences, which are reloaded
 * before each query, and a click opens the detail screen for the clicked item.
 */
package cicero.minhasfinancas.adapter.receitas;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.activity.receita.ReceitaDetalhesActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.entity.system.TotalFinancas;
import cicero.minhasfinancas.util.Holder;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.row.ReceitaRowView;
import cicero.minhasfinancas.views.row.ReceitaRowView_;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

import org.joda.time.LocalDate;

public class ReceitasAdapter extends BaseLoaderAdapter<Receita, FiltroReceita> {

    /**
     * Holds the last filter handed to queryItems; getTotals reads isShowRecurring() from it.
     * queryItems changes that filter's dates while it queries month by month.
     */
    private FiltroReceita filter;

    private boolean invertMarking;
    private boolean showCategories;
    private boolean zebra;
    private boolean showObservations = false;
    private boolean sortByDate = false;

    private boolean showDetails;

    private ReceitaRowView.OnReceitaCallback callback;

    /**
     * Holds the totals and list from the last query. queryItems replaces it on every run, and
     * getTotals may rebuild it from the loader's result.
     */
    private Pair<TotalFinancas, List<Receita>> cachedResult;

    public ReceitasAdapter(@NonNull Activity context, @NonNull LoaderManager loaderManager, ReceitaRowView.OnReceitaCallback callback) {
        // The loader id is fixed at 1, so two instances sharing one LoaderManager would use the
        // same loader.
        super(context, loaderManager, 1, new ArrayList<>(), true);

        this.callback = callback;
        loadPreferences();
    }

    /**
     * Uses Joda-Time's ISO weekday numbers, from Monday = 1 to Sunday = 7. DiasUteis keeps days
     * below 6 (Monday to Friday), and FinaisSemana keeps 6 and 7. For example, a due date on a
     * Saturday (6) passes both Sabados and FinaisSemana. Any other option returns the input list
     * itself, but only once the first element is examined; an empty input always gives a new empty
     * list.
     */
    private List<Receita> filterByDayOfWeek(@NonNull FiltroEstatisticas.Custom custom, @NonNull List<Receita> receitas) {
        List<Receita> result = new java.util.ArrayList<>();

        for (int index = 0; index < receitas.size(); index++) {
            int day = receitas.get(index).getDataVencimentoDT().getDayOfWeek();

            switch (custom) {
                case Segundas:
                    if (day == 1) {
                        result.add(receitas.get(index));
                    }

                    break;
                case Tercas:
                    if (day == 2) {
                        result.add(receitas.get(index));
                    }

                    break;
                case Quartas:
                    if (day == 3) {
                        result.add(receitas.get(index));
                    }

                    break;
                case Quintas:
                    if (day == 4) {
                        result.add(receitas.get(index));
                    }

                    break;
                case Sextas:
                    if (day == 5) {
                        result.add(receitas.get(index));
                    }

                    break;
                case Sabados:
                    if (day == 6) {
                        result.add(receitas.get(index));
                    }

                    break;
                case Domingos:
                    if (day == 7) {
                        result.add(receitas.get(index));
                    }

                    break;
                case FinaisSemana:
                    if (day == 6 || day == 7) {
                        result.add(receitas.get(index));
                    }

                    break;
                case DiasUteis:
                    if (day < 6) {
                        result.add(receitas.get(index));
                    }

                    break;
                default:
                    return receitas;
            }
        }

        return result;
    }

    /**
     * Status codes 0 to 4 each select into a new list, and any other code returns the input list
     * itself. Code 4 keeps every record that is not efetivada, overdue and upcoming ones included,
     * while code 1 leaves those two groups out.
     */
    private List<Receita> filterByStatus(int status, List<Receita> receitas) {
        List<Receita> result = new java.util.ArrayList<>();

        switch (status) {
            // Efetivadas
            case 0:
                for (int index = 0; index < receitas.size(); index++) {
                    if (receitas.get(index).isEfetivada()) {
                        result.add(receitas.get(index));
                    }
                }

                break;
            // Pendentes, exceto vencidas e próximas
            case 1:
                for (int index = 0; index < receitas.size(); index++) {
                    if (!receitas.get(index).isVencida() && !receitas.get(index).isProximo() && !receitas.get(index).isEfetivada()) {
                        result.add(receitas.get(index));
                    }
                }

                break;
            // Próximas
            case 2:
                for (int index = 0; index < receitas.size(); index++) {
                    if (receitas.get(index).isProximo()) {
                        result.add(receitas.get(index));
                    }
                }

                break;
            // Vencidas
            case 3:
                for (int index = 0; index < receitas.size(); index++) {
                    if (receitas.get(index).isVencida()) {
                        result.add(receitas.get(index));
                    }
                }

                break;
            // Pendentes
            case 4:
                for (int index = 0; index < receitas.size(); index++) {
                    if (!receitas.get(index).isEfetivada()) {
                        result.add(receitas.get(index));
                    }
                }

                break;
            default:
                return receitas;
        }

        return result;
    }

    private void loadPreferences() {
        // sortByDate becomes true only for the stored values "3" and "4"; the default "2" leaves
        // it false.
        String sortMode = Prefs.getString("ORDEM_RECEITAS", "2");
        sortByDate = sortMode.equals("3") || sortMode.equals("4");

        invertMarking = Prefs.getBoolean("INVERTER_MARCACAO_CATEGORIAS", false);
        showCategories = Prefs.getBoolean("CHK_SHOW_CATEGORIAS_REC", true);
        zebra = Prefs.getBoolean("ZEBRAR", false);
        showObservations = Prefs.getBoolean("CHECK_EXIBIR_OBSERVACOES_LISTA", false);
    }

    /**
     * Excluded records add nothing to the sums, but setCount uses the full list size. For example,
     * 3 records with 1 excluded give sums over 2 records and a count of 3.
     */
    private TotalFinancas computeTotals(@NonNull List<Receita> registros) {
        Holder<TotalFinancas> holder = new Holder<>(new TotalFinancas());

        for (Receita item : registros) {
            if (item.isExcluido()) {
                continue;
            }

            TotalFinancas.accumulate(item, holder);
        }

        holder.value.setCount(registros.size());

        return holder.value;
    }

    /**
     * Returns the cached totals unless there is no cache or the last filter has isShowRecurring()
     * set. In those cases the totals are recomputed from the loader's current result, and the
     * cache stays as it is if that result is null.
     */
    public TotalFinancas getTotals() {
        if (cachedResult != null && (filter == null || !filter.isShowRecurring())) {
            return cachedResult == null ? null : cachedResult.first;
        }

        if (getReceitas() != null) {
            cachedResult = Pair.create(computeTotals(getReceitas()), getReceitas());
        }

        return cachedResult == null ? null : cachedResult.first;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Receita item) {
        ReceitaRowView rowView;

        // A new row gets the preference flags at build time. A recycled row keeps the flags it was
        // built with, and only its callback is assigned again.
        if (convertView == null) {
            rowView = ReceitaRowView_.build(getContext(), showCategories, invertMarking, zebra, callback, sortByDate);
        } else {
            rowView = (ReceitaRowView) convertView;
            rowView.setmOnReceitaCallback(callback);
        }

        // showObservations and showDetails are read at each bind, so a change to either shows up
        // the next time rows are drawn.
        rowView.bind(item, position, showObservations, showDetails);

        return rowView;
    }

    @Override
    public void onItemClick(View view, Receita item, int position) {
        // The base class handles the click first, and then the detail screen opens with the whole
        // Receita object.
        super.onItemClick(view, item, position);

        ReceitaDetalhesActivity_.intentBuilder(getContext()).receita(item).start();
    }

    @Override
    protected List<Receita> queryItems(FiltroReceita filtro) {
        // Preferences are read again here so that settings changed since the last load apply to
        // this query and to the rows bound after it.
        loadPreferences();

        filter = filtro;

        Pair<TotalFinancas, List<Receita>> tuple;
        TotalFinancas totalGeral = null;
        List<Receita> listaRegistros = null;

        LocalDate startDate = DateUtils.toLocalDate(filtro.getStartDate());
        LocalDate endDate = DateUtils.toLocalDate(filtro.getEndDate());

        Receitas receitaDao = new Receitas();

        // Two dates fall in the same month when the first days of their months are equal. A start
        // on the 10th and an end on the 25th of one month need a single query, and the totals and
        // list come straight from listarPorPeriodo.
        if (startDate.withDayOfMonth(1).isEqual(endDate.withDayOfMonth(1))) {
            cachedResult = receitaDao.listarPorPeriodo(filtro);
            listaRegistros = cachedResult.second;
        } else {
            LocalDate finalEndDate = endDate;
            LocalDate finalStartDate = startDate;

            // For a range from March to June, the first query covers June 1 to the original end
            // date. The loop then covers May and April as full months, and the last query covers
            // the original start day through March 31.
            filtro.setStartDate(finalEndDate.withDayOfMonth(1).toDate());
            filtro.setEndDate(finalEndDate.toDate());

            Pair<TotalFinancas, List<Receita>> finalTupleTotal = receitaDao.listarPorPeriodo(filtro);
            totalGeral = finalTupleTotal.first;
            listaRegistros = finalTupleTotal.second;

            // Percorre os meses intermediários, do mais recente para o mais antigo
            LocalDate date = finalEndDate.withDayOfMonth(1).minusMonths(1);
            // isAfter is strict, so the loop stops before the start month, which the query below
            // handles on its own with the original start day.
            for (; date.isAfter(finalStartDate.withDayOfMonth(1)); date = date.minusMonths(1)) {
                filtro.setStartDate(date.toDate());
                filtro.setEndDate(date.dayOfMonth().withMaximumValue().toDate());

                tuple = receitaDao.listarPorPeriodo(filtro);

                // A month's results are merged only when both the running results and that month's
                // tuple and its parts are non-null; otherwise that month adds nothing.
                if (listaRegistros != null && totalGeral != null && tuple != null && tuple.first != null && tuple.second != null) {
                    TotalFinancas.merge(totalGeral, tuple.first);
                    listaRegistros.addAll(tuple.second);
                }
            }

            filtro.setStartDate(finalStartDate.toDate());
            filtro.setEndDate(finalStartDate.dayOfMonth().withMaximumValue().toDate());

            tuple = receitaDao.listarPorPeriodo(filtro);

            if (listaRegistros != null && totalGeral != null && tuple != null && tuple.first != null && tuple.second != null) {
                TotalFinancas.merge(totalGeral, tuple.first);
                listaRegistros.addAll(tuple.second);
            }

            // After the loop the filter is given back its original range.
            filtro.setEndDate(finalEndDate.toDate());
            // In the multi-month case the cache holds the merged totals and the combined list,
            // newest month first.
            cachedResult = Pair.create(totalGeral, listaRegistros);
        }

        // The DAO is disposed only after all the monthly queries are done.
        receitaDao.dispose();

        // Verificar se está sendo solicitada uma lista filtrada por status (o código do status fica
        // em getType(); um relatório salvo guarda ali as letras que a consulta já aplica)
        if (!TextUtils.isEmpty(filter.getType()) && TextUtils.isDigitsOnly(filter.getType())) {
            // The status code is parsed only when getType() is made of digits alone. The result is
            // copied into a new ArrayList, because filterByStatus may return the input list
            // itself, and the totals are recomputed for the narrowed list.
            listaRegistros = new java.util.ArrayList<>(filterByStatus(Integer.parseInt(filter.getType()), listaRegistros));
            cachedResult = Pair.create(computeTotals(listaRegistros), listaRegistros);
        }

        // The weekday filter runs after the status filter, so the two combine, and the totals are
        // recomputed again for what is left.
        if (filter.getPrimaryCustom() != null) {
            listaRegistros = new java.util.ArrayList<>(filterByDayOfWeek(filter.getPrimaryCustom(), listaRegistros));
            cachedResult = Pair.create(computeTotals(listaRegistros), listaRegistros);
        }

        return listaRegistros;
    }

    /**
     * Takes effect the next time rows are bound in getItemView.
     */
    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public List<Receita> getReceitas() {
        // Returns the loader's last result through an unchecked cast, or null when no loader
        // exists.
        return getLoader() == null ? null : (List<Receita>) getLoader().getResult();
    }
}
