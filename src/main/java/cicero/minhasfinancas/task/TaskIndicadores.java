/*
 * Scrapes tables of economic indicators from a public quotes page on a worker thread, or reads
 * them from a JSON cache in shared preferences. The constructor picks which tables to keep and
 * which cache key to use. load starts the thread, and fetchIndicadores builds the list. The result
 * is posted to the main looper, where the notify methods clear the loading flag and call the
 * callback. release clears the callback and list so later results are dropped.
 */
package cicero.minhasfinancas.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cicero.minhasfinancas.entity.system.IndicadorEconomico;
import cicero.minhasfinancas.manager.JSONSerializationManager;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public final class TaskIndicadores {

    private final String prefsKey;
    private IndicadoresCallback callback;
    private List<IndicadorEconomico> indicadores = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean loading;
    private final String filtro;

    /**
     * Chooses the table filter and cache key; only 1 selects the INFLA tables.
     */
    private int tipo;

    public TaskIndicadores(int tipo) {
        this.tipo = tipo;

        // Any value other than 1 selects the GERAIS tables and their cache key.
        if (tipo != 1) {
            filtro = "GERAIS";
            prefsKey = "indicadores_json";
        } else {
            filtro = "INFLA";
            prefsKey = "inflacao_json";
        }
    }

    public interface IndicadoresCallback {
        void onSuccess(List<IndicadorEconomico> indicadores);
        void onError(Exception error);
    }

    private void notifySuccess() {
        loading = false;
        if (this.callback != null) this.callback.onSuccess(indicadores);
    }

    private void notifyError(Exception error) {
        loading = false;
        if (this.callback != null) this.callback.onError(error);
    }

    private void fetchIndicadores(boolean getCachedValues) {
        List<IndicadorEconomico> indicadoresFetch = new ArrayList<>();

        try {
            String indicadoresJSON = "";

            if (getCachedValues) {
                indicadoresJSON = Prefs.getString(this.prefsKey, "");
                if (!TextUtils.isEmpty(indicadoresJSON)) {
                    try {
                        IndicadorEconomico[] ecos = JSONSerializationManager.getInstance().fromJson(indicadoresJSON, IndicadorEconomico[].class);
                        // Fixed-size list. It is safe to leave unappended, because a non-empty
                        // cached string skips the fetch below.
                        indicadoresFetch = Arrays.asList(ecos);
                    } catch (Exception e) {
                    }
                }
            }

            // Runs when the cache is empty or caching was not requested. A non-empty cache that
            // fails to parse delivers an empty list as success.
            if (TextUtils.isEmpty(indicadoresJSON) || !getCachedValues) {
                Element doc = Jsoup.connect("https://economia.uol.com.br/cotacoes/").get();

                ArrayList<Element> financialIndicators = doc.getElementsByClass("financial-indicators");
                for (int j = 0; j < financialIndicators.size(); j++) {
                    // A block is kept when its upper-cased HTML contains the filter text. Rows
                    // come from its first tbody, which throws if absent and fails the whole load.
                    if (financialIndicators.get(j).toString().toUpperCase().contains(this.filtro)) {
                        ArrayList<Element> rows = financialIndicators.get(j).getElementsByTag("tbody").get(0).getElementsByTag("tr");
                        for (int i = 0; i < rows.size(); i++) {
                            ArrayList<Element> columns = rows.get(i).getElementsByTag("td");
                            String mName = columns.get(0).text();
                            // Column 0 is the name, column 1 the source, column 2 the value. Rows
                            // with an empty name or named Fonte are skipped. Rows with fewer than
                            // three cells throw and fail the load.
                            if (!TextUtils.isEmpty(mName) && !mName.equals("Fonte")) {
                                IndicadorEconomico mFinancialIndicator = new IndicadorEconomico();
                                mFinancialIndicator.setName(mName);
                                mFinancialIndicator.setSource(columns.get(1).text());
                                mFinancialIndicator.setValue(columns.get(2).text());

                                // A value exactly "2018" is kept as is. One containing "2018" has
                                // dots turned into slashes, then "/2018" removed and the result
                                // upper-cased, so "jan.2018" becomes "JAN". Otherwise ".18" is
                                // removed and the result upper-cased, so "fev.18" becomes "FEV".
                                if (mFinancialIndicator.getValue() != null && !mFinancialIndicator.getValue().equals("2018")) {

                                    if (mFinancialIndicator.getValue().contains("2018")) {
                                        mFinancialIndicator.setValue(mFinancialIndicator.getValue().replace(".", "/").replace("/2018", "").toUpperCase());
                                    } else if (mFinancialIndicator.getValue().contains(".18")) {
                                        mFinancialIndicator.setValue(mFinancialIndicator.getValue().replace(".18", "").toUpperCase());
                                    }
                                }
                                indicadoresFetch.add(mFinancialIndicator);
                            }
                        }
                    }
                }

                // The list is cached even when no block matched, so a later cached load returns
                // that empty list.
                Prefs.putString(this.prefsKey, JSONSerializationManager.getInstance().toJson(indicadoresFetch));
            }

            this.indicadores = indicadoresFetch;

            // The callback runs on the UI thread through the main-looper handler.
            if (this.handler != null) this.handler.post(() -> notifySuccess());

        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e("INDICADORES", exception.getMessage(), exception.getCause());
            if (this.handler != null) this.handler.post(() -> notifyError(exception));
        }
    }

    /**
     * After this, posted results find no callback; only the loading flag is reset.
     */
    public void release() {
        this.callback = null;
        this.indicadores = null;
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Calls made while loading are ignored along with their callback.
     */
    public void load(boolean getCachedValues, IndicadoresCallback callback) {
        if (isLoading()) return;
        this.callback = callback;
        this.loading = true;
        new Thread(() -> fetchIndicadores(getCachedValues)).start();
    }
}
