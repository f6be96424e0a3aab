package cicero.minhasfinancas.loaders;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.FiltroRelatorio;
import cicero.minhasfinancas.entity.Gasto;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Loads spends for a filter, optionally narrows them by status or weekday, and sums paid versus
 * unpaid amounts.
 */
public class GastosLoader extends BaseIonAsyncTaskLoader<List<Gasto>> {

    public static final int ID_TODOS = 1;
    public static final int ID_PAGO = 2;
    public static final int ID_PROX_VENC = 3;
    public static final int ID_VENC = 4;
    public static final int ID_NAO_VENC = 5;
    public static final int ID_FDS = 6;
    public static final int ID_DIASUTEIS = 7;
    public static final int ID_SABADOS = 8;
    public static final int ID_DOMINGOS = 9;


    private Filtro mFiltro;

    private double mTotalPago = 0;
    private double mTotalOutros = 0;

    public GastosLoader(@NonNull Context context, Filtro filtro) {
        super(context);
        this.mFiltro = filtro;
    }

    @Override
    public List<Gasto> loadInBackground() {
        this.mTotalPago = 0d;
        this.mTotalOutros = 0d;
        Gastos oGastosDAO = new Gastos();
        List<Gasto> allGastos = oGastosDAO.Listar(this.mFiltro);
        oGastosDAO.Dispose();

        // A status filter takes precedence. When one is set, the weekday filter is ignored.
        if (mFiltro.getIdTipoGasto() != null) {
            allGastos = new ArrayList<Gasto>(getListTipoGasto(mFiltro.getIdTipoGasto(), allGastos));
        } else if (mFiltro.getCustomDia() != null) {
            allGastos = new ArrayList<Gasto>(getListDiaSemana(mFiltro.getCustomDia(), allGastos));
        }


        // Totals are taken after filtering, so they match the returned list. Spends not marked for
        // summing are left out of both totals.
        if (allGastos.size() != 0) {
            for (int i = 0; i < allGastos.size(); i++) {
                if (allGastos.get(i).isSomarTotal()) {
                    if (allGastos.get(i).isPago()) {
                        mTotalPago += allGastos.get(i).getValor();
                    } else {
                        mTotalOutros += allGastos.get(i).getValor();
                    }
                }
            }
        }

        Log.d(TAG, "-------- DADOS GASTOS --------");
        Log.d(TAG, "Qtde   ........... " + allGastos.size());
        Log.d(TAG, "Total  ........... " + (mTotalOutros + mTotalPago));
        Log.d(TAG, "Pagos  ........... " + mTotalPago);
        Log.d(TAG, "Outros ........... " + mTotalOutros);
        Log.d(TAG, "Inicio ........... " + App.formatDateTime.format(this.mFiltro.getInicio()));
        Log.d(TAG, "Fim    ........... " + App.formatDateTime.format(this.mFiltro.getFim()));

        return allGastos;
    }

    /**
     * ID_PAGO, ID_PROX_VENC and ID_VENC select by that flag. Any other id, ID_TODOS included,
     * keeps only spends that are neither paid, due soon nor overdue.
     */
    public List<Gasto> getListTipoGasto(int id, List<Gasto> listAll) {
        List<Gasto> list = new ArrayList<Gasto>();
        switch (id) {
            case ID_PAGO:
                for (int i = 0; i < listAll.size(); i++) {
                    if (listAll.get(i).isPago()) {
                        list.add(listAll.get(i));
                    }
                }
                break;

            case ID_PROX_VENC:

                for (int i = 0; i < listAll.size(); i++) {
                    if (listAll.get(i).isProximoVencer()) {
                        list.add(listAll.get(i));
                    }
                }
                break;

            case ID_VENC:
                for (int i = 0; i < listAll.size(); i++) {
                    if (listAll.get(i).isVencido()) {
                        list.add(listAll.get(i));
                    }
                }
                break;
            default:
                for (int i = 0; i < listAll.size(); i++) {
                    if (!listAll.get(i).isVencido() && !listAll.get(i).isProximoVencer() && !listAll.get(i).isPago()) {
                        list.add(listAll.get(i));
                    }
                }
                break;
        }

        return list;
    }

    /**
     * Only spends whose recurrence equals the "fixed" label are tested by weekday. All others are
     * always kept.
     */
    public List<Gasto> getListDiaSemana(FiltroRelatorio.Custom id, List<Gasto> listAll) {
        List<Gasto> list = new ArrayList<Gasto>();
        String vStatusFixo = getContext().getString(R.string.rec_fixo);
        switch (id) {
            case FinaisSemana:
                for (int j = 0; j < listAll.size(); j++) {
                    if (listAll.get(j).getRecorrencia().equals(vStatusFixo)) {
                        LocalDate data;
                        // The digits come as day, month, year, matching LocalDate(year, month,
                        // day) below.
                        int vDigitsDate[] = App.DigitsDate(listAll.get(j).getDataVencReceb());
                        try {
                            data = new LocalDate(vDigitsDate[2], vDigitsDate[1], vDigitsDate[0]);
                        } catch (Exception e) {
                            // If the stored day does not exist in that month, the last day of that
                            // month is used. For example, 31 April becomes 30 April.
                            data = new LocalDate(vDigitsDate[2], vDigitsDate[1], 1).dayOfMonth().withMaximumValue();
                        }
                        // These are Joda ISO weekdays: 6 is Saturday and 7 is Sunday.
                        int vDayWeek = data.getDayOfWeek();
                        if (vDayWeek == 6 || vDayWeek == 7) {
                            list.add(listAll.get(j));
                        }
                    } else {
                        list.add(listAll.get(j));
                    }
                }
                break;
            case DiasUteis:
                for (int j = 0; j < listAll.size(); j++) {
                    if (listAll.get(j).getRecorrencia().equals(vStatusFixo)) {
                        LocalDate data;
                        int vDigitsDate[] = App.DigitsDate(listAll.get(j).getDataVencReceb());
                        try {
                            data = new LocalDate(vDigitsDate[2], vDigitsDate[1], vDigitsDate[0]);
                        } catch (Exception e) {
                            data = new LocalDate(vDigitsDate[2], vDigitsDate[1], 1).dayOfMonth().withMaximumValue();
                        }
                        int vDayWeek = data.getDayOfWeek();
                        if (vDayWeek != 6 && vDayWeek != 7) {
                            list.add(listAll.get(j));
                        }
                    } else {
                        list.add(listAll.get(j));
                    }
                }
                break;
            case Sabados:
                for (int i = 0; i < listAll.size(); i++) {
                    if (listAll.get(i).getRecorrencia().equals(vStatusFixo)) {
                        LocalDate data;
                        int vDigitsDate[] = App.DigitsDate(listAll.get(i).getDataVencReceb());
                        try {
                            data = new LocalDate(vDigitsDate[2], vDigitsDate[1], vDigitsDate[0]);
                        } catch (Exception e) {
                            data = new LocalDate(vDigitsDate[2], vDigitsDate[1], 1).dayOfMonth().withMaximumValue();
                        }
                        if (data.getDayOfWeek() == 6) {
                            list.add(listAll.get(i));
                        }
                    } else {
                        list.add(listAll.get(i));
                    }
                }
                break;
            // Reached for Sundays and any other unmatched value. It keeps fixed spends due on a
            // Sunday.
            default:

                for (int i = 0; i < listAll.size(); i++) {
                    if (listAll.get(i).getRecorrencia().equals(vStatusFixo)) {
                        LocalDate data;
                        int vDigitsDate[] = App.DigitsDate(listAll.get(i).getDataVencReceb());
                        try {
                            data = new LocalDate(vDigitsDate[2], vDigitsDate[1], vDigitsDate[0]);
                        } catch (Exception e) {
                            data = new LocalDate(vDigitsDate[2], vDigitsDate[1], 1).dayOfMonth().withMaximumValue();
                        }
                        if (data.getDayOfWeek() == 7) {
                            list.add(listAll.get(i));
                        }
                    } else {
                        list.add(listAll.get(i));
                    }
                }
                break;
        }

        return list;
    }


    public Filtro getFiltro() {
        return mFiltro;
    }

    public void setFiltro(Filtro mFiltro) {
        this.mFiltro = mFiltro;
    }

    public double getTotalPago() {
        return mTotalPago;
    }

    public double getTotalOutros() {
        return mTotalOutros;
    }
}
