/*
 * Converts a typed value between reais and one of the loaded quotes, in either direction.
 * setupViews wires the value field, the invert switch and the currency spinner so that any change
 * reruns converter, and then asks TaskCotacoes for the quotes. The success callback keeps only the
 * quotes that parseCotacao reads as a positive number, fills the spinner with their names and
 * converts once. The cotacoes list and the spinner are filled in the same loop, so spinner
 * position i is always cotacoes.get(i).
 */
package cicero.minhasfinancas.activity.ferramentas;

import android.annotation.SuppressLint;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.entity.system.IndicadorEconomico;
import cicero.minhasfinancas.task.TaskCotacoes;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Currency converter: a value in reais is converted with one of the day's quotes (dollar, euro,
 * ...) and back, with the quotes the summary also shows.
 */
@SuppressLint("Registered")
@EActivity
public class ConversorMoedasActivity extends BaseActivity {

    @ViewById
    MfEditText txtValor;
    @ViewById
    Spinner spinnerMoeda;
    @ViewById
    CompoundButton switchInverter;
    @ViewById
    TextView txtResultado, txtCotacao;
    @ViewById
    View loadingView;

    private final TaskCotacoes task = new TaskCotacoes();
    /**
     * Usable quotes in spinner order; read by converter through the spinner's selected position.
     */
    private final List<IndicadorEconomico> cotacoes = new ArrayList<>();

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.conversor_moedas);

        // Every input change converts at once; before the quotes arrive, converter finds the
        // spinner empty and just clears the result.
        txtValor.setOnValueChangedListener((view, value) -> converter());
        switchInverter.setOnCheckedChangeListener((buttonView, isChecked) -> converter());
        spinnerMoeda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                converter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        loadingView.setVisibility(View.VISIBLE);
        task.load(true, new TaskCotacoes.IndicadoresCallback() {
            @Override
            public void onSuccess(List<IndicadorEconomico> indicadores) {
                loadingView.setVisibility(View.GONE);
                // Cleared first so a second successful load replaces, rather than appends to, the
                // list that the spinner positions point into.
                cotacoes.clear();
                List<String> nomes = new ArrayList<>();
                for (IndicadorEconomico i : indicadores) {
                    // Only quotes with a numeric value can convert (indices such as the stock
                    // index are left out).
                    if (parseCotacao(i) > 0) {
                        cotacoes.add(i);
                        nomes.add(i.getName());
                    }
                }
                // The names list is built in the same loop as cotacoes, so both have the same
                // order and size.
                spinnerMoeda.setAdapter(new ArrayAdapter<>(ConversorMoedasActivity.this, R.layout.spinner_item_text, R.id.text1, nomes));
                converter();
            }

            @Override
            public void onError(Exception error) {
                loadingView.setVisibility(View.GONE);
                Toast.makeText(ConversorMoedasActivity.this, R.string.erro_carregar_cotacoes, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads a quote string in either Brazilian or plain decimal form and returns 0 for a null
     * indicator, a null value or an unreadable value, which the caller treats as not convertible.
     * Example: "R$ 5,1234" strips to "5,1234", the comma switches to decimal mode and gives
     * 5.1234; "1.234,56" becomes "1234.56"; "5.12" has no comma and parses as it is.
     */
    static double parseCotacao(IndicadorEconomico indicador) {
        if (indicador == null || indicador.getValue() == null)
            return 0;
        // Keeps only digits, separators and the minus sign, so currency symbols and spaces do not
        // break parsing.
        String v = indicador.getValue().replaceAll("[^0-9,.-]", "");
        // Brazilian format: "5,1234" or "1.234,56".
        if (v.contains(","))
            v = v.replace(".", "").replace(',', '.');
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reais to the chosen currency (value / quote) or, inverted, the currency to reais
     * (value x quote).
     */
    void converter() {
        // A spinner with no items reports a negative position; the size check also covers a
        // selection left over from a longer list.
        int pos = spinnerMoeda.getSelectedItemPosition();
        if (pos < 0 || pos >= cotacoes.size()) {
            txtResultado.setText("");
            return;
        }
        double cotacao = parseCotacao(cotacoes.get(pos));
        double valor = txtValor.getValor();
        // Example with quote 5.0 and value 100: normal mode gives 100 / 5.0 = 20.00 in the chosen
        // currency, and inverted mode gives 100 x 5.0 = 500 in reais. The divisor is positive
        // because onSuccess kept only quotes that parse above zero.
        double resultado = switchInverter.isChecked() ? valor * cotacao : valor / cotacao;
        txtCotacao.setText(cotacoes.get(pos).getName() + ": " + cotacoes.get(pos).getValue());
        // Reais go through the currency formatter; the foreign amount is printed with two decimals
        // and no symbol.
        txtResultado.setText(switchInverter.isChecked()
                ? NumberUtil.formatCurrency(resultado)
                : String.format("%.2f", resultado));
    }

    @Override
    public void onDestroy() {
        // Releases the task before the superclass teardown runs.
        task.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "ConversorMoedasActivity";
    }
}
