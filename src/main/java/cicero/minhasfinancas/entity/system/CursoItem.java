/*
 * Holds one list item's texts, link, code and count. Title, summary and subtitle are resolved from
 * string resource ids through App.getInstance().getString when the setter runs, so the text stays
 * in the language active at that call. Subtitle starts as an empty string, so it reads "" rather
 * than null before setSubtitleRes. Title, summary and link stay null until set.
 */
package cicero.minhasfinancas.entity.system;

import androidx.annotation.StringRes;

import cicero.minhasfinancas.App;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class CursoItem implements Serializable {

    private String title, summary, subtitle = "", link;
    private int code, count;

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }

    public String getLink() {
        return link;
    }

    public int getCode() {
        return code;
    }

    /**
     * Needs the App instance to exist when called; later language changes do not update the stored
     * text.
     */
    public void setSummaryRes(@StringRes int resId) {
        this.summary = App.getInstance().getString(resId);
    }

    public void setTitleRes(@StringRes int resId) {
        this.title = App.getInstance().getString(resId);
    }

    public void setSubtitleRes(@StringRes int resId) {
        this.subtitle = App.getInstance().getString(resId);
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEtapas(int etapas) {

    }

    public void setNote(String note) {

    }

    public void setCount(int count) {
        this.count = count;
    }
}
