/*
 * Shows one SuggestionCatSub as a list row with its description, formatted amount, an optional
 * card and account line, a colored icon and a remove button. obtain either builds a fresh row
 * through SuggestionRowView_.build or reuses convertView, then bindSuggestion fills the views
 * according to a flags array. A press on the remove button opens showRemoveDialog, and confirming
 * runs removeSuggestion on a new thread. After saveSuggestion returns, notifyRemoved is posted to
 * the App handler to show a toast and call the OnSuggestionRemovedListener. The listener is
 * optional and receives the event only if it was set before the removal.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Suggestions;
import cicero.minhasfinancas.entity.system.SuggestionCatSub;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.CircleColorView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.icondialog.IconView;
import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(value = R.layout.row_suggestion_descricao)
public class SuggestionRowView extends RowView<SuggestionCatSub> {

    @ViewById(R.id.titleTextView)
    TextView titleView;

    @ViewById(R.id.txtValor)
    TextView valueView;

    @ViewById(R.id.txtConta)
    TextView accountView;

    @ViewById(R.id.colorView)
    CircleColorView colorView;

    @ViewById(R.id.icon)
    IconView iconView;

    @ViewById(R.id.buttonRemove)
    View removeButton;

    private OnSuggestionRemovedListener removedListener;

    public SuggestionRowView(Context context) {
        super(context);
    }

    /**
     * The result of fromView is cast to SuggestionRowView, so a non-null convertView must be a row
     * of this type; flags is handed to bindSuggestion unchanged.
     */
    public static SuggestionRowView obtain(Context context, View convertView, SuggestionCatSub suggestion, boolean[] flags, int position) {
        SuggestionRowView tipoRow;

        if (convertView == null) {
            tipoRow = SuggestionRowView_.build(context);
        } else {
            tipoRow = (SuggestionRowView) fromView(convertView);
        }

        tipoRow.bindSuggestion(suggestion, position, flags);

        return tipoRow;
    }

    /**
     * Runs on the App handler, posted by removeSuggestion, which checks removedListener for null
     * before posting; this method calls the listener without checking again.
     */
    void notifyRemoved(int position, SuggestionCatSub suggestion) {
        Toast.makeText(getContext(), getContext().getString(R.string.sugetao_removida), Toast.LENGTH_SHORT).show();
        removedListener.onSuggestionRemoved(position, suggestion);
    }

    /**
     * Runs on the thread started by confirmRemove, so the toast and listener call are posted to
     * the App handler instead of being made here. If saveSuggestion throws, the exception goes to
     * Crashlytics and nothing is posted.
     */
    void removeSuggestion(final SuggestionCatSub suggestion, int position) {
        FirebaseCrashlytics.getInstance().log("Remover sugestao: " + suggestion.getDescription() + ", tipo: " + suggestion.getKind());

        Suggestions suggestionsDao = new Suggestions();
        try {
            suggestionsDao.saveSuggestion(suggestion);

            if (removedListener != null) {
                App.getInstance().getHandler().post(() -> notifyRemoved(position, suggestion));
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * dialog and which come from the positive-button callback and are not used; the DAO work is
     * moved to a new Thread instead of running in the dialog's click callback.
     */
    void confirmRemove(SuggestionCatSub suggestion, final int position, DialogInterface dialog, int which) {
        new Thread(() -> removeSuggestion(suggestion, position)).start();
    }

    void showRemoveDialog(final SuggestionCatSub suggestion, int position, View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.remover_sugestao)
                .setMessage(R.string.remover_sugestao_tip)
                .setPositiveButton(R.string.remover, (dialog, which) -> confirmRemove(suggestion, position, dialog, which))
                .setNegativeButton(R.string.btn_cancel, null);
        builder.show();
    }

    /**
     * flags is read by index: 0 picks the accent or label title color, 1 shows or hides the
     * amount, 3 adds the account, and 4 adds the card but is read only when there are at least
     * five entries. The array therefore needs at least four entries, or flags[3] throws.
     */
    public void bindSuggestion(SuggestionCatSub suggestion, int position, boolean[] flags) 
    {
        super.bind(suggestion, position);

        String accountName = "";

        if (flags.length >= 5 && flags[4] && suggestion.getCard() != null) {
            accountName = suggestion.getCard().getNome();
        }

        if (flags[3] && suggestion.getAccount() != null) {
            // Adds a bullet only when a card name is already set; for example, card "C1" and
            // account "A1" give "C1 • A1", and with no card the account description stands alone.
            accountName = TextUtils.isEmpty(accountName) ? accountName : accountName + " \u2022 ";
            accountName += suggestion.getAccount().getDescricao();
        }

        // When neither card nor account applies, the account line is set to GONE instead of being
        // left with empty text.
        if (!TextUtils.isEmpty(accountName)) {
            this.accountView.setText(accountName);
            this.accountView.setVisibility(View.VISIBLE);
        } else {
            this.accountView.setVisibility(View.GONE);
        }

        if (flags[0]) {
            this.titleView.setTextColor(ThemeApplication.getAccentColor(getContext()));
        } else {
            this.titleView.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.labelColor));
        }

        if (flags[1]) {
            this.valueView.setVisibility(View.VISIBLE);
        } else {
            this.valueView.setVisibility(View.GONE);
        }

        // Reads the KEY_UPPER_CASE_DESRIPTION preference, default false, on every bind.
        if (Prefs.getBoolean("KEY_UPPER_CASE_DESRIPTION", false))
            this.titleView.setAllCaps(true);

        this.valueView.setText(NumberUtil.formatCurrency(suggestion.getAmount()));
        this.titleView.setText(suggestion.getDescription());

        // Both halves of this condition need a null subcategory, so the category does not matter
        // here, and getSubcategory is non-null in the branches below.
        if (suggestion.getCategory() == null && suggestion.getSubcategory() == null 
           || suggestion.getCategory() != null && suggestion.getSubcategory() == null) {

            // No subcategory: neutral color and the default icon
            CategoriaUtil.applyCategoryColors(this.colorView, this.iconView, ThemeApplication.getAttrColor(getContext(), R.attr.labelColor));
            this.iconView.setIcon(667);

        } else if (suggestion.getSubcategory().isCategoriaOutros() && suggestion.getCategory() != null) {

            // When isCategoriaOutros is true and a category is present, the row takes the
            // category's icon and color. With a null category it falls to the else branch and uses
            // the subcategory's own icon and color.
            this.iconView.setIcon(suggestion.getCategory().getIconId());
            CategoriaUtil.applyCategoryColors(this.colorView, this.iconView, suggestion.getCategory().getCor());

        } else {

            this.iconView.setIcon(suggestion.getSubcategory().getIconId());
            CategoriaUtil.applyCategoryColors(this.colorView, this.iconView, suggestion.getSubcategory().getCor());
        }

        // The listener is replaced on every bind, so a recycled row removes the suggestion and
        // position it was last bound to.
        this.removeButton.setOnClickListener(v -> showRemoveDialog(suggestion, position, v));
    }

    public OnSuggestionRemovedListener getOnSuggestionRemovedListener() {
        return removedListener;
    }

    public void setOnSuggestionRemovedListener(OnSuggestionRemovedListener onSuggestionRemovedListener) {
        this.removedListener = onSuggestionRemovedListener;
    }

    public SuggestionRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestionRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called on the App handler after saveSuggestion has returned, with the position the row had
     * when it was bound.
     */
    public interface OnSuggestionRemovedListener {
        void onSuggestionRemoved(int position, SuggestionCatSub suggestion);
    }
}
