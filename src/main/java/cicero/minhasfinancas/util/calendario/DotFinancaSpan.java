/*
 * Draws up to three small colored dots just below a calendar day's text line, one for each kind of
 * entry present that day: receita, despesa and transferência. The colors are read from the current
 * theme once, in the constructor. drawBackground picks a single branch by which flags are set and
 * places the dots horizontally around the line.
 */
package cicero.minhasfinancas.util.calendario;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;

public class DotFinancaSpan implements LineBackgroundSpan {

    private boolean hasDespesa;
    private boolean hasReceita;
    private boolean hasTransferencia;
    private int transferenciaColor;
    private int receitaColor;
    private int despesaColor;

    /**
     * A null context falls back to the application instance, so the theme colors can still be
     * resolved.
     */
    public DotFinancaSpan(Context context, boolean hasDespesa, boolean hasReceita, boolean hasTransferencia) {
        this.hasDespesa = hasDespesa;
        this.hasReceita = hasReceita;
        this.hasTransferencia = hasTransferencia;
        if (context == null){
            context = App.getInstance();
        }
        despesaColor = ThemeApplication.getColorFromAttr(context, R.attr.despesasColorAccent);
        transferenciaColor = ThemeApplication.getColorFromAttr(context, R.attr.transferenciasColor);
        receitaColor = ThemeApplication.getColorFromAttr(context, R.attr.receitasColorAccent);
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right,
                               int top, int baseLine, int bottom, CharSequence charSequence,
                               int start, int end, int lineNum) {
        // Vertical offset in pixels; each dot's center sits this far below the line's bottom edge.
        int c = 5;

        // The else-if chain checks the triple case first, then the pairs, then the singles, so
        // exactly one branch runs. If no flag is set, nothing is drawn. For example, with left=0
        // and right=100, the x positions come out as 60 for receita (100/1.66 truncated), 50 for
        // despesa and 38 for transferência (100/2.58 truncated).
        if (hasDespesa && hasReceita && hasTransferencia) {
            Paint dotPaint = new Paint();
            dotPaint.setColor(receitaColor);
            canvas.drawCircle((int) ((right + left) / 1.66), bottom + c, 5.0F, dotPaint);
            dotPaint = new Paint();
            dotPaint.setColor(despesaColor);
            canvas.drawCircle((right + left) / 2, bottom + c, 5.0F, dotPaint);
            dotPaint = new Paint();
            dotPaint.setColor(transferenciaColor);
            canvas.drawCircle((int) ((right + left) / 2.58), bottom + c, 5.0F, dotPaint);

        } else if (hasReceita && hasTransferencia) {
            Paint dotPaint = new Paint();
            dotPaint.setColor(receitaColor);
            canvas.drawCircle((int) ((right + left) / 1.8), bottom + c, 5.0F, dotPaint);
            dotPaint = new Paint();
            dotPaint.setColor(transferenciaColor); // transferenciaColor
            canvas.drawCircle((int) ((right + left) / 2.2), bottom + c, 5.0F, dotPaint);

        } else if (hasDespesa && hasReceita) {
            Paint dotPaint = new Paint();
            dotPaint.setColor(receitaColor);
            canvas.drawCircle((int) ((right + left) / 1.8), bottom + c, 5.0F, dotPaint);
            dotPaint = new Paint();
            dotPaint.setColor(despesaColor); // despesaColor
            canvas.drawCircle((int) ((right + left) / 2.2), bottom + c, 5.0F, dotPaint);

        } else if (hasDespesa && hasTransferencia) {
            Paint dotPaint = new Paint();
            dotPaint.setColor(despesaColor);
            canvas.drawCircle((int) ((right + left) / 1.8), bottom + c, 5.0F, dotPaint);
            dotPaint = new Paint();
            dotPaint.setColor(transferenciaColor); // transferenciaColor
            canvas.drawCircle((int) ((right + left) / 2.2), bottom + c, 5.0F, dotPaint);

        } else if (hasReceita) {
            Paint dotPaint = new Paint();
            dotPaint.setColor(receitaColor);
            canvas.drawCircle((right + left) / 2, bottom + c, 5.0F, dotPaint);

        } else if (hasDespesa) {
            Paint dotPaint = new Paint();
            dotPaint.setColor(despesaColor); // despesaColor
            canvas.drawCircle((right + left) / 2, bottom + c, 5.0F, dotPaint);

        } else if (hasTransferencia) {
            Paint dotPaint = new Paint();
            dotPaint.setColor(transferenciaColor); // transferenciaColor
            canvas.drawCircle((right + left) / 2, bottom + c, 5.0F, dotPaint);
        }
    }

}
