package cicero.minhasfinancas.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

/**
 *
 * Linechart completo e elegante, usando os estilos do MPAndroidChart
 *
 * Requere o metodo personnalizado {@link #setUp(OnLineChartSettingsListener)} para configurar inicialmente.
 */
public class LineChartView extends FrameLayout {

    public static String TAG = LineChartView.class.getSimpleName();

    /**
     * Deve ser configurado para o {@link #setUp(OnLineChartSettingsListener)} do LineChartView
     */
    public interface OnLineChartSettingsListener {

        /**
         * Requere que seja retornado um {@link com.github.mikephil.charting.data.LineData}
         *
         * @param v  = {@link cicero.minhasfinancas.views.LineChartView}
         * @return O objeto que ira popular o mChart
         */
        public LineData onDataLineChart(View v);

        /**
         * Descricao do LineChartView localizado no topo. Preferencialmente curta
         *
         * @param v = {@link cicero.minhasfinancas.views.LineChartView}
         * @return A descricao breve
         */
        public String onDescriptionCard(View v);
    }

    /**
     * Componente grafico mChart
     */
    private LineChart mChart;

    /**
     * Componente  responsavel para controlar configuracoes do mChart
     */
    private ButtonNavigationMore mButtonNavigationMore;

    /**
     * Titulo flutuante do cartao
     */
    private TextView mTextTitleCard;

    /**
     * Descricao do componente / cartao
     */
    private TextView mTextDescription;

    /**
     * A classe que ira gerenciar o preenchimento do mChart
     */
    private OnLineChartSettingsListener mOnLineChartSettingsListener;

    public LineChartView(Context context) {
        super(context);
        init();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this. In edit mode the child views stay null, so the other methods
     * would throw there.
     */
    private void init() {

        // impedir que init execute no modo de edicao do Android Studio
        if(isInEditMode())
            return;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated with no parent and then attached with addView, so the layout params
        // of the root are not applied.
        View mView = inflater.inflate(R.layout.view_line_chart, null);

        mChart = LineChart.class.cast(mView.findViewById(R.id.lineChart));
        mButtonNavigationMore = ButtonNavigationMore.class.cast(mView.findViewById(R.id.buttonNavigationMore));
        mTextTitleCard = TextView.class.cast(mView.findViewById(R.id.textViewTitle));
        mTextDescription = TextView.class.cast(mView.findViewById(R.id.textViewDescription));

        mButtonNavigationMore.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                treatChartMenu(mChart, item);
                return true;
            }
        });

        addView(mView);
    }

    /**
     * Configuracoes do mChart necessario para usa-lo.
     *
     * @param onLineChartSettingsListener  O objeto que fornecera as configuracoes do mChart. Deve ser
     *                                     @NonNull
     */
    public void setUp(@NonNull OnLineChartSettingsListener onLineChartSettingsListener) {

        //configuracoes iniciais
        mOnLineChartSettingsListener = onLineChartSettingsListener;

        // Each visual option starts from the value stored by ButtonNavigationMore. It falls back
        // to the default given here when nothing is stored.
        mChart.setDrawYValues(mButtonNavigationMore.getPreference(R.id.action_mostrar_valores, false));
        //desativar descricao por padrao
        mChart.setDescription("");
        mChart.setHighlightIndicatorEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setDrawVerticalGrid(false);
        mChart.setGridColor(getResources().getColor(R.color.grey_100));
        mChart.setBackgroundColor(getResources().getColor(R.color.white));
        mChart.setDrawingCacheBackgroundColor(getResources().getColor(R.color.white));

        // opcional
        MarkerViewIon marker =  new MarkerViewIon(getContext(), R.layout.custom_marker_view);
        // The marker is centred horizontally and drawn above the touched point. This depends on
        // the marker's measured size.
        marker.setOffsets(-marker.getMeasuredWidth() / 2, -marker.getMeasuredHeight());
        mChart.setMarkerView(marker);
    }

    /**
     * Atualize todos os dados do mChart, alem dos títulos. Este método deve ser chamado assim
     * que uma mudanca nos dados ser feita, por exemplo, no LineData é chamado o metodo
     * {@link LineChartView.OnLineChartSettingsListener#onDataLineChart(android.view.View)}, um objeto
     * LineData sera retornado e o grafico ira receber e ser devidamente atualizado, faz-se
     * o uso implicito de DataSet(s)
     */
    public void notifyDataSetChanged() {
        // setUp must come first, because both the data and the description come from its listener.
        if(mOnLineChartSettingsListener == null) {
            throw new RuntimeException("You must call setUp method before of  notifyDataSetChanged");
        }

        mChart.setVisibility(View.VISIBLE);

        mTextDescription.setText(mOnLineChartSettingsListener.onDescriptionCard(this));
        YoYo.with(Techniques.SlideInUp).playOn(mTextDescription);

        mChart.setData(mOnLineChartSettingsListener.onDataLineChart(this));

        // Style options are applied again to every data set after each setData. New LineData
        // objects would otherwise lose the user's choices.
        for(int i=0; i < mChart.getDataCurrent().getDataSetCount(); i++) {

            LineDataSet lineDataSet = mChart.getDataCurrent().getDataSetByIndex(i);
            lineDataSet.setLineWidth(3f);
            lineDataSet.setCircleSize(3f);
            lineDataSet.setDrawFilled(mButtonNavigationMore.getPreference(R.id.action_preencher, false));
            lineDataSet.setDrawCubic(mButtonNavigationMore.getPreference(R.id.action_suave, true));
            lineDataSet.setDrawCircles(mButtonNavigationMore.getPreference(R.id.action_mostrar_ciruclos, true));

        }

        mChart.animateXY(1800, 1800);
    }

    /**
     * Altera o titulo flutuante do mChart
     * @param titleCardResId Define o texto do LineChartView
     */
    public void setTextTitleCard(int titleCardResId) {
        setTextTitleCard(getString(titleCardResId));
    }

    /**
     * Altera o titulo flutuante do mChart
     * @param titleCard Define o texto do LineChartView
     */
    public void setTextTitleCard(String titleCard) {
        mTextTitleCard.setText(titleCard);
    }


    /**
     * Define se o botao de {@link cicero.minhasfinancas.views.ButtonNavigationMore}
     * deve ser visto ou nao
     * @param visible true se o botao deve ser mostrado, falso caso contrario.
     */
    public void setButtonNavigationMoreVisible(boolean visible) {
        mButtonNavigationMore.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Altera {@link ButtonNavigationMore#setPrefixSharedPreferences(int)}
     * @param resId
     */
    public void setButtonNavigationMorePrefixSharedPreference(int resId) {
        mButtonNavigationMore.setPrefixSharedPreferences(resId);
    }


    /**
     * Altera {@link ButtonNavigationMore#setPrefixSharedPreferences(String)}
     * @param res
     */
    public void setButtonNavigationMorePrefixSharedPreference(String res) {
        mButtonNavigationMore.setPrefixSharedPreferences(res);
    }

    /**
     * Altera os LayoutParams do objeto Line Chart.
     *
     * @param layoutParams
     * @see android.widget.LinearLayout.LayoutParams
     */
    public void setChartLayoutParams(LinearLayout.LayoutParams layoutParams) {
        mChart.setLayoutParams(layoutParams);
    }

    /**
     * Um atalho simplificado para gerenciar todos os itens de {@link cicero.minhasfinancas.views.ButtonNavigationMore}
     * @param item O item de menu que teve suas propriedades ou estilos alterados
     */
    private void treatChartMenu(LineChart mChart, MenuItem item) {

        // The data is taken from the chart at click time. The list of sets is empty if the menu is
        // used before notifyDataSetChanged has set any data.
        LineData data = (LineData) mChart.getDataCurrent();
        ArrayList<LineDataSet> sets = data != null ? data.getDataSets() : new ArrayList<LineDataSet>();

        switch (item.getItemId()) {
            case R.id.action_mostrar_valores:
                // Each case applies the item's checked state, then calls invalidate so the chart
                // redraws.
                mChart.setDrawYValues(item.isChecked());
                mChart.invalidate();
                break;
            case R.id.action_mostrar_ciruclos:
                for (LineDataSet set : sets) {
                    set.setDrawCircles(item.isChecked());
                }
                mChart.invalidate();
                break;
            case R.id.action_suave:
                for(LineDataSet set : sets) {
                    set.setDrawCubic(item.isChecked());
                }
                mChart.invalidate();
                break;
            case R.id.action_preencher:
                for(LineDataSet set : sets) {
                    set.setDrawFilled(item.isChecked());
                }
                mChart.invalidate();
                break;
        }
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }
}
