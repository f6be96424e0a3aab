/*
 * Coloured card that shows one message with an icon, styled as INFO, WARN or CAUTION. Settings
 * come from XML attributes in readAttributes or from the setters. setupView applies them once the
 * icon and text views are bound, and from then on setNotificationType and setShowIcon update the
 * views at once. setTextNotification builds the displayed text, prefixing a bold label taken from
 * the title or the type when appendNotificationType is set, and renders it as HTML. The title and
 * the prefix flag are only stored, so they affect the next setTextNotification call, not text
 * already shown.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class NotificationView extends CardView {

    @ViewById
    MaterialIconView iconView;
    @ViewById
    TextView textView;
    /**
     * Field defaults apply to views built without attributes, where readAttributes returns early.
     */
    private boolean appendNotificationType = true;
    private boolean showIcon = true;
    private NotificationType notificationType = NotificationType.INFO;
    private String notificationText;
    private String notificationTitle;

    public NotificationView(@NonNull Context context) {
        super(context);
        readAttributes(null);
    }

    public NotificationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public NotificationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null)
            return;
        // Values are read by position in the NotificationView styleable: 0 prefix flag, 1 text, 2
        // title, 3 type, 4 icon visibility.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NotificationView, 0, 0);
        if (a == null)
            return;
        try {
            appendNotificationType = a.getBoolean(0, true);
            showIcon = a.getBoolean(4, true);
            notificationText = a.getString(1);
            notificationTitle = a.getString(2);
            // The integer type maps 1 to WARN and 2 to CAUTION; 0, a missing attribute and any
            // other value give INFO.
            int type = a.getInt(3, 0);
            switch (type) {
                case 1:
                    notificationType = NotificationType.WARN;
                    break;
                case 2:
                    notificationType = NotificationType.CAUTION;
                    break;
                default:
                    notificationType = NotificationType.INFO;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            a.recycle();
        }
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    @AfterViews
    void setupView() {
        setCardElevation(0);
        // A 2 dp corner radius converted to pixels, e.g. 4 px at a density of 2.
        setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        // The type is applied before the text because setTextNotification picks its prefix from
        // notificationType.
        setNotificationType(notificationType);
        setTextNotification(notificationText);
        setShowIcon(showIcon);
    }

    public boolean hasText() {
        // Looks at the shown text rather than notificationText, so it reflects the last
        // setTextNotification call.
        return !TextUtils.isEmpty(textView.getText());
    }

    public void setAppendNotificationType(boolean appendNotificationType) {
        this.appendNotificationType = appendNotificationType;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    /**
     * Needs iconView and textView bound. The icon and one colour shared by text and icon come from
     * the type, with dark or light variants chosen by ThemeApplication.isDarkTheme at call time.
     * Text already shown keeps its old prefix.
     */
    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
        MaterialDrawableBuilder.IconValue iconValue;
        boolean darkTheme = ThemeApplication.isDarkTheme();
        int background, textColor;
        switch (notificationType) {
            case WARN:
                iconValue = MaterialDrawableBuilder.IconValue.ALERT;
                background = ContextCompat.getColor(getContext(), darkTheme ? R.color.orangeBackgroundDark : R.color.orangeBackgroundLight);
                textColor = ContextCompat.getColor(getContext(), darkTheme ? R.color.orangeTextColorDark : R.color.orangeTextColorLight);
                break;
            case CAUTION:
                iconValue = MaterialDrawableBuilder.IconValue.ALERT_CIRCLE;
                background = ContextCompat.getColor(getContext(), darkTheme ? R.color.redBackgroundDark : R.color.redBackgroundLight);
                textColor = ContextCompat.getColor(getContext(), darkTheme ? R.color.redTextColorDark : R.color.redTextColorLight);
                break;
            default:
                iconValue = MaterialDrawableBuilder.IconValue.STAR;
                background = ContextCompat.getColor(getContext(), darkTheme ? R.color.blueBackgroundDark : R.color.blueBackgroundLight);
                textColor = ContextCompat.getColor(getContext(), darkTheme ? R.color.blueTextColorDark : R.color.blueTextColorLight);
        }
        iconView.setIcon(iconValue);
        setCardBackgroundColor(background);
        textView.setTextColor(textColor);
        iconView.setColor(textColor);
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        // GONE also frees the icon's space in the layout, unlike INVISIBLE.
        this.iconView.setVisibility(showIcon ? VISIBLE : GONE);
    }

    public void setTextNotification(@StringRes int textRes) {
        setTextNotification(getContext().getString(textRes));
    }

    public void setNotificationTitle(@StringRes int titleRes) {
        setNotificationTitle(getContext().getString(titleRes));
    }

    public void setTextNotification(String text) {
        // Examples: WARN with no title and text "Pay" gives "<b>" + atencao + ":</b> Pay"; INFO
        // and CAUTION use observacao or cuidado with no colon added; a title "Tip" gives
        // "<b>Tip:</b> Pay". Empty text gets no prefix.
        if (appendNotificationType && !TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(notificationTitle))
                text = "<b>" +
                        (notificationType == NotificationType.INFO ?
                                getContext().getString(R.string.observacao) :
                                notificationType == NotificationType.WARN ?
                                        getContext().getString(R.string.atencao) + ":" :
                                        getContext().getString(R.string.cuidado)) +
                        "</b> " + text;
            else
                text = "<b>" + notificationTitle + ":</b> " + text;
        }
        // Null or empty text clears the view; anything else goes through Html.fromHtml, so markup
        // in the caller's text is interpreted even when no prefix is added.
        if (TextUtils.isEmpty(text))
            textView.setText("");
        else
            textView.setText(Html.fromHtml(text));
    }

    public enum NotificationType {
        INFO, WARN, CAUTION
    }
}
