/*
 * Shows one saved transfer suggestion (description, amount, source and destination account) as a
 * list row and lets the user remove it. create reuses a recycled row or builds a new one, then
 * bind fills the texts and wires the remove button. Removal runs as a chain: a confirmation
 * dialog, then a new background thread that calls Suggestions.saveSuggestion. On success, and only
 * if a listener is set, a task posted to the application handler shows a toast and reports the row
 * position to the listener.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Suggestions;
import cicero.minhasfinancas.entity.system.TransferenciaSuggestion;
import cicero.minhasfinancas.util.NumberUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_transf_suggestion_descricao)
public class TransferenciaSuggestionRowView extends RowView<TransferenciaSuggestion> {

    @ViewById
    TextView titleTextView, valueTextView, fromAccountTextView, toAccountTextView;
    @ViewById
    View removeButton;
    /**
     * Optional; when it is null the storage call still runs, but no toast is shown and nobody is
     * told.
     */
    private OnSuggestionRemovedListener removedListener;

    public TransferenciaSuggestionRowView(Context context) {
        super(context);
    }

    public TransferenciaSuggestionRowView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TransferenciaSuggestionRowView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
    }

    /**
     * A null convertView builds a new row; otherwise the recycled view is turned back into a row
     * by RowView.fromView and cast, which assumes it came from this class.
     */
    public static TransferenciaSuggestionRowView create(Context context, View convertView,
                                                        TransferenciaSuggestion suggestion,
                                                        int position) {
        TransferenciaSuggestionRowView rowView;
        if (convertView == null)
            rowView = TransferenciaSuggestionRowView_.build(context);
        else {
            rowView = (TransferenciaSuggestionRowView) RowView.fromView(convertView);
        }

        rowView.bind(suggestion, position);
        return rowView;
    }

    /**
     * Reached only from deleteSuggestion after its null check on removedListener, which this
     * method relies on.
     */
    private void removeSuggestion(int position, final TransferenciaSuggestion suggestion) {
        Toast.makeText(getContext(), getContext().getString(R.string.sugetao_removida), Toast
                .LENGTH_SHORT).show();

        removedListener.onSuggestionRemoved(position, suggestion);
    }

    /**
     * Runs on the worker thread started in onRemoveConfirmed. The description and kind are logged
     * as a Crashlytics breadcrumb first; if saveSuggestion throws, the error is recorded and the
     * toast and listener are skipped.
     */
    private void deleteSuggestion(final TransferenciaSuggestion suggestion, final int position) {
        FirebaseCrashlytics.getInstance().log("Remover sugestao: " + suggestion.getDescription() + ", tipo: " +
                suggestion.getKind());

        Suggestions suggestions = new Suggestions();
        try {
            suggestions.saveSuggestion(suggestion);

            if (removedListener != null) {
                // The toast and listener call are handed to the application's handler instead of
                // running on the worker thread.
                App.getInstance().getHandler().post(() -> {
                    removeSuggestion(position, suggestion);
                });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onRemoveConfirmed(TransferenciaSuggestion suggestion, int position, DialogInterface dialog,
                                   int which) {
        // A new thread is started for each confirmation, so the storage call does not block the
        // dialog's click handler.
        Thread thread = new Thread(() -> {
            deleteSuggestion(suggestion, position);
        });
        thread.start();
    }

    private void showRemoveDialog(TransferenciaSuggestion suggestion, int position, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.remover_sugestao)
                .setMessage(R.string.remover_sugestao_tip)
                .setPositiveButton(R.string.remover, (dialog, which) -> {
                    onRemoveConfirmed(suggestion, position, dialog, which);
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    @Override
    public void bind(TransferenciaSuggestion suggestion, int position) {
        super.bind(suggestion, position);

        // The upper-case preference defaults to false and, when on, turns all caps on for the
        // title and both account names.
        boolean allCaps = Prefs.getBoolean("KEY_UPPER_CASE_DESRIPTION", false);
        if (allCaps) {
            titleTextView.setAllCaps(true);
            fromAccountTextView.setAllCaps(true);
            toAccountTextView.setAllCaps(true);
        }

        fromAccountTextView.setText(suggestion.getAccount().getDescricao());
        toAccountTextView.setText(suggestion.getToAccount().getDescricao());
        valueTextView.setText(NumberUtil.formatCurrency(suggestion.getAmount()));
        titleTextView.setText(suggestion.getDescription());

        // The position captured at bind time is the one later reported to the listener.
        removeButton.setOnClickListener((View v) -> {
            showRemoveDialog(suggestion, position, v);
        });
    }

    public OnSuggestionRemovedListener getOnSuggestionRemovedListener() {
        return removedListener;
    }

    public void setOnSuggestionRemovedListener(OnSuggestionRemovedListener l) {
        removedListener = l;
    }

    public interface OnSuggestionRemovedListener {
        void onSuggestionRemoved(int position, TransferenciaSuggestion suggestion);
    }
}
