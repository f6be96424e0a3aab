/*
 * Calculates what an overdue boleto costs: a one-time fine percentage on the base value, plus
 * daily interest on base plus fine for each day between the due date and the payment date.
 * onCreate builds the content, prefills the value, the due date and today's payment date, and
 * wires a calculate action, run from a button or from the done or Enter key on the daily rate
 * field. It also wires a barcode scan that fills value and due date through processBarcode. Each
 * successful calculation stores its results in fields, which the positive button forwards to
 * OnCalcularJurosListener, while the negative button reports a cancel.
 */
package cicero.minhasfinancas.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.AttachViewDialogBuilder;
import cicero.minhasfinancas.dialog.base.DialogFragmentBase;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.MfEditText;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.gms.vision.barcode.Barcode;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Date;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class DialogCalcularBoletoVencido extends DialogFragmentBase
{
    /**
     * valorBase starts from the arguments and is overwritten by the value field or a scan; multa,
     * juros and valorFinal stay 0 until a calculation succeeds.
     */
    private double valorBase;
    private double multa;
    private double juros;
    private double valorFinal;

    private MfEditText txtValorBoleto;

    private MaterialEditText txtDataVencimento;

    private OnCalcularJurosListener calcularJurosListener;

    /**
     * Parsed from the text fields during a calculation, or set for the due date by a scan; a
     * failed parse leaves the previous value in place.
     */
    private LocalDate dataVencimento = null;
    private LocalDate dataPagamento = null;

    private int diasAtraso;



    public static DialogCalcularBoletoVencido newInstance(double valorBase, Date dataVencimento)
    {
        // The base arguments are left empty; the title and button labels are given to
        // AttachViewDialogBuilder in onCreate.
        Bundle args = DialogFragmentBase.createArguments("", "", "", "", null);
        args.putDouble("valorBase", valorBase);
        // A null date is allowed; onCreate then prefills the due date with today.
        args.putSerializable("dataVencimento", dataVencimento);
        DialogCalcularBoletoVencido fragment = new DialogCalcularBoletoVencido();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isNegativeBlocked()
    {
        // The listener hears onCancel each time the base class consults this check, before the
        // base decides whether to block.
        if (calcularJurosListener != null) calcularJurosListener.onCancel();
        return super.isNegativeBlocked();
    }

    @Override
    public boolean isPositiveBlocked()
    {
        // Sends the stored results of the last calculation, not a fresh one; if no calculation has
        // succeeded, fine, interest and final value are 0.
        if (calcularJurosListener != null) calcularJurosListener.onConfirm(valorBase, multa, juros, valorFinal, diasAtraso, dataVencimento, dataPagamento);
        return super.isPositiveBlocked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The builder provides the content layout, so every findViewInContent call below depends
        // on it being created first.
        attachViewBuilder = new AttachViewDialogBuilder(getActivity(), R.layout.dialog_calcular_boleto_vencido, getString(R.string.calcular_boleto_vencido), null, getString(R.string.ok), getString(R.string.btn_cancel), false);

        this.valorBase = getArguments().getDouble("valorBase");
        final Date prefillDataVencimento = (Date) getArguments().getSerializable("dataVencimento");


        txtValorBoleto = (MfEditText) attachViewBuilder.findViewInContent(R.id.txtValorBoleto);
        txtValorBoleto.setValor(valorBase);

        final MfEditText multaPerc = (MfEditText) attachViewBuilder.findViewInContent(R.id.txtMultaPerc);
        // Default rates are a 2% fine and 1% interest per day, both editable.
        multaPerc.setValor(2.0);

        final MfEditText moraDiaPerc = (MfEditText) attachViewBuilder.findViewInContent(R.id.txtMoraDiaPerc);
        moraDiaPerc.setValor(1.0);

        txtDataVencimento = (MaterialEditText) attachViewBuilder.findViewInContent(R.id.txtDataVencimento);

        if (prefillDataVencimento != null)
        {
            txtDataVencimento.setText(DateUtils.DATE_FORMAT.format(prefillDataVencimento));
        }
        else
        {
            txtDataVencimento.setText(DateUtils.DATE_FORMAT.format(new Date()));
        }

        final MaterialEditText txtDataPagamento = (MaterialEditText) attachViewBuilder.findViewInContent(R.id.txtDataPagamento);
        txtDataPagamento.setText(DateUtils.DATE_FORMAT.format(new Date()));

        final TextView resultado = (TextView) attachViewBuilder.findViewInContent(R.id.txtResultado);

        // =======================
        // Cálculo da multa e juros
        // =======================

        final View.OnClickListener calcularClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The current field values are read on every run, so edits made after a scan or a
                // prefill are used.
                valorBase = txtValorBoleto.getValor();
                double multaPercValue = multaPerc.getValor();
                double moraDiaPercValue = moraDiaPerc.getValor();


                // =======================================
                // Obtém a data de vencimento
                // =======================================
                boolean erro = false;
                try
                {
                    String txtVenc = txtDataVencimento.getText().toString();
                    // Expects day, month and year separated by slashes; a missing part, a
                    // non-number or an impossible date such as 31/02 throws and marks the field.
                    String[] partesVenc = txtVenc.split("/");
                    int dia = Integer.parseInt(partesVenc[0]);
                    int mes = Integer.parseInt(partesVenc[1]);
                    int ano = Integer.parseInt(partesVenc[2]);

                    dataVencimento = new LocalDate(ano,  mes, dia);
                }
                catch (Exception ex)
                {
                    txtDataVencimento.setError(getString(R.string.formato_invalido));
                    erro = true;
                }

                // =======================================
                // Obtém a data de pagamento
                // =======================================
                try
                {

                    String txtVenc = txtDataPagamento.getText().toString();
                    String[] partesVenc = txtVenc.split("/");
                    int dia = Integer.parseInt(partesVenc[0]);
                    int mes = Integer.parseInt(partesVenc[1]);
                    int ano = Integer.parseInt(partesVenc[2]);

                    dataPagamento = new LocalDate(ano,  mes, dia);
                }
                catch (Exception ex)
                {
                    txtDataPagamento.setError(getString(R.string.formato_invalido));
                    erro = true;
                }
                if (!erro)
                {
                    // Checked only when both dates parsed, so neither is null here; equal dates
                    // pass and give zero days.
                    if (dataPagamento.isBefore(dataVencimento))
                    {
                        txtDataPagamento.setError(getString(R.string.data_pag_deve_ser_maior_data_venc));
                        erro = true;
                    }
                }


                // Any error leaves the previous results and the result text untouched.
                if (erro) return;

                // ================================
                // Tudo estando preenchido com sucesso
                // Calcula então a multa e juros
                // ================================
                diasAtraso = Days.daysBetween(dataVencimento, dataPagamento).getDays();
                multa = (valorBase * multaPercValue) / 100;
                // Interest is charged on base plus fine. A base of 100 with a 2% fine gives a fine
                // of 2, then 1% of 102 is 1.02 per day, times 10 days is 10.20, so the final value
                // is 112.20.
                juros = ((valorBase + multa) * moraDiaPercValue) / 100;
                juros = juros * diasAtraso;
                valorFinal = valorBase + multa + juros;

                // The <br></br> pairs become line breaks through Html.fromHtml; the labels are
                // fixed text, not string resources.
                String textoResultado = "Dias de atraso .......... " + diasAtraso +
                                        "<br></br>Multa ......................... " + NumberUtil.formatCurrency(multa) +
                                        "<br></br>Juros ......................... " + NumberUtil.formatCurrency(juros) +
                                        "<br></br><br></br>Encargos ................... <b>" + NumberUtil.formatCurrency(multa + juros) + "</b>" +
                                        "<br></br>Valor final .................. <b>" + NumberUtil.formatCurrency(valorFinal) + "</b>";

                resultado.setText(Html.fromHtml(textoResultado));
                YoYo.with(Techniques.FadeIn).playOn(resultado);

            }
        };

        moraDiaPerc.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                // Runs the calculation on an Enter key event or the IME done action; returning
                // false lets the default handling of the action continue.
                if(event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)||
                    (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    calcularClickListener.onClick(view);
                }
                return false;
            }
        });

        findView(R.id.buttonCalcular).setOnClickListener(calcularClickListener);

        // =======================
        // Preenche com a leitura dos dados do boleto através do código de barras
        // =======================

        findView(R.id.buttonLerBoleto).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MaterialBarcodeScannerBuilder builder = new MaterialBarcodeScannerBuilder();
                builder.withActivity(getActivity());
                builder.withEnableAutoFocus(true);
                builder.withBleepEnabled(true);
                builder.withBackfacingCamera();
                builder.withText(getString(R.string.ler_codigo_barras));
                builder.withResultListener(new MaterialBarcodeScanner.OnResultListener()
                {
                    @Override
                    public void onResult(Barcode barcode)
                    {
                        // rawValue is passed on as is; processBarcode ignores a null or empty
                        // value.
                        processBarcode(barcode.rawValue);
                    }
                });
                MaterialBarcodeScanner barcodeScanner = builder.build();
                barcodeScanner.startScan();
            }
        });



    }

    public void processBarcode(String value)
    {
        // Verifica se o código foi obtido corretamente
        try
        {
            if (!TextUtils.isEmpty(value)) {
                Log.d("MF_PROCESS_CODBAR", "Processando o código " + value);

                // Corta o código de barras para processar os dígitos
                String valorVenc = value.substring(5, 19);

                // Realiza o processamento para verificar o valor do vencimento
                // em qual foi considerado como data base de vencimento
                LocalDate dbBase = new LocalDate(1997, 10, 7);

                // A partir de agora a leitura do valor e dos valores depois das vírgulas
                // Do boleto  para calcular a data de vencimento
                String partDataVenc = valorVenc.substring(0, 4);
                // Of the 14 characters cut from positions 5 to 18, the first 4 are the due-date
                // day count, the next 8 the whole value and the last 2 the cents: 0000012345 after
                // the count gives 123 and 45, so 123.45.
                String partValor = valorVenc.substring(4, valorVenc.length() - 2);
                String partValorVirgula =  valorVenc.substring(valorVenc.length() - 2, valorVenc.length());

                // Verifica se ok
                Log.d("MF_PROCESS_CODBAR", "Venc part:   " + partDataVenc);
                Log.d("MF_PROCESS_CODBAR", "Value part:  " + partValor);
                Log.d("MF_PROCESS_CODBAR", "Cents part:  " + partValorVirgula);

                // Já estamos haptos a obter a nova data de vencimento
                int diasSomar = Integer.parseInt(partDataVenc);

                // Obtendo o valor em decimal
                valorBase = Double.parseDouble(partValor) + (Double.parseDouble(partValorVirgula) / 100);
                // The value is filled in even when the day count is 0.
                txtValorBoleto.setValor(valorBase);

                // Verificando se o dia é maior que 0, significando um código de barras válido, alimentamos o campo data de vencimento
                if (diasSomar > 0) {
                    // Only the due date text changes here; the payment date and the last results
                    // stay as they are until the next calculation.
                    dataVencimento = dbBase.plusDays(diasSomar);
                    txtDataVencimento.setText(DateUtils.DATE_FORMAT.format(dataVencimento.toDate()));
                }
            }
        }
        catch (Exception ex)
        {
            // A code shorter than 19 characters, or a day count that is not an integer, throws and
            // is reported here with a toast.
            Toast.makeText(getContext(), R.string.erro_processar_imagem, Toast.LENGTH_SHORT).show();
        }
    }

    public void setCalcularJurosListener(OnCalcularJurosListener calcularJurosListener)
    {
        this.calcularJurosListener = calcularJurosListener;
    }

    /**
     * Implemented by the caller to receive the confirmed figures or a cancel; both calls come from
     * the button checks above.
     */
    public interface OnCalcularJurosListener
    {
        void onConfirm(double valorBase, double multaCalculado, double jurosCalculado, double valorFinal, int diasAtraso, LocalDate dataVencimento, LocalDate dataPagamento);
        void onCancel();
    }


}
