/*
 * Loads currency and stock index quotes on a worker thread, either from a JSON cache in shared
 * preferences or by scraping a public quotes page with Jsoup. load starts the thread, and
 * fetchCotacoes builds the list. fetchCotacoes then posts notifySuccess or notifyError to the main
 * looper. Those two methods clear the loading flag and hand the result to the callback. release
 * clears the callback and list, so a result posted afterwards reaches no one.
 */
package cicero.minhasfinancas.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cicero.minhasfinancas.entity.system.IndicadorEconomico;
import cicero.minhasfinancas.manager.JSONSerializationManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public final class TaskCotacoes {

    /**
     * Preference key for the JSON copy of the last fetched list.
     */
    private final String prefsKey = "cotacoes_json";

    private IndicadoresCallback callback;
    private List<IndicadorEconomico> indicadores = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from load until the posted result is handled; while it is true, further load calls
     * return without doing anything.
     */
    private boolean loading;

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

    /**
     * With getCachedValues true, a non-empty cached string is used and no fetch happens. If that
     * string fails to parse, the empty list is still delivered as a success. An empty cache, or
     * getCachedValues false, triggers a fresh fetch.
     */
    private void fetchCotacoes(boolean getCachedValues) {
        List<IndicadorEconomico> indicadoresFetch = new ArrayList<>();

        try {
            String cotacoesJSON = "";

            if (getCachedValues) {
                cotacoesJSON = Prefs.getString(this.prefsKey, "");
                if (!TextUtils.isEmpty(cotacoesJSON)) {
                    try {
                        IndicadorEconomico[] ecos = JSONSerializationManager.getInstance().fromJson(cotacoesJSON, IndicadorEconomico[].class);
                        // Arrays.asList gives a fixed-size list. It is never appended to, because
                        // a non-empty cache string skips the fetch branch below.
                        indicadoresFetch = Arrays.asList(ecos);
                    } catch (Exception e) {
                    }
                }
            }

            if (TextUtils.isEmpty(cotacoesJSON) || !getCachedValues) {

                Element doc = Jsoup.connect("https://economia.uol.com.br/cotacoes/").get();

                // The quotes are taken by position in this element list: 0 and 1 for the dollar
                // value and source, 4 and 5 for the euro, and 8 for the Bovespa source. A page
                // with fewer matching elements throws IndexOutOfBoundsException, which the outer
                // catch turns into onError.
                ArrayList<Element> elements = doc.getElementsByClass("subtituloGrafico");

                // DOLAR
                IndicadorEconomico indicador = new IndicadorEconomico();
                indicador.setName("Dólar Comercial");
                indicador.setSource(elements.get(1).text());
                indicador.setValue(elements.get(0).text());
                indicadoresFetch.add(indicador);

                // EURO
                indicador = new IndicadorEconomico();
                indicador.setName("Euro");
                indicador.setSource(elements.get(5).text());
                indicador.setValue(elements.get(4).text());
                indicadoresFetch.add(indicador);

                try {

                    // Takes the fourth data row of the first currency table and splits it on
                    // spaces. Token 0 is the name, token 1 the value, and tokens 2 and 3 form the
                    // source. A failure here is only recorded, and the other quotes are still
                    // delivered.
                    String[] dataMoeda = doc.getElementsByClass("tableMoedas").first().getElementsByClass("linhaDados").get(3).text().split(" ");

                    indicador = new IndicadorEconomico();
                    indicador.setName(dataMoeda[0]);
                    indicador.setSource(dataMoeda[2]+" "+dataMoeda[3]);
                    indicador.setValue(dataMoeda[1]);
                    indicadoresFetch.add(indicador);

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // BOVESPA
                indicador = new IndicadorEconomico();
                indicador.setName("Bovespa");
                indicador.setSource(elements.get(8).text());
                // The Bovespa value comes from the first percentage element, not from the
                // positional list used for the other quotes.
                indicador.setValue(doc.getElementsByClass("subtituloGraficoPorcentagem").get(0).text());
                indicadoresFetch.add(indicador);

                // The cache is written only after a fresh fetch succeeds, so a failed fetch leaves
                // the previous cache in place.
                Prefs.putString(this.prefsKey, JSONSerializationManager.getInstance().toJson(indicadoresFetch));
            }

            this.indicadores = indicadoresFetch;

            // Posting to the main looper makes the callback run on the UI thread even though the
            // fetch ran on a worker thread.
            if (this.handler != null) this.handler.post(() -> notifySuccess());

        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e("COTACOES", exception.getMessage(), exception.getCause());
            if (this.handler != null) this.handler.post(() -> notifyError(exception));
        }
    }

    /**
     * Later posted results find a null callback and are dropped. The loading flag is still cleared
     * when they run.
     */
    public void release() {
        this.callback = null;
        this.indicadores = null;
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * A call made while a load is in progress is ignored, including its callback, so only the
     * first caller is notified.
     */
    public void load(boolean getCachedValues, IndicadoresCallback callback) {
        if (isLoading()) return;
        this.callback = callback;
        this.loading = true;
        new Thread(() -> fetchCotacoes(getCachedValues)).start();
    }
}
