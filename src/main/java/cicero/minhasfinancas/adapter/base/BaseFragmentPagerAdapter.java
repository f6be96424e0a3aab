/*
 * Supplies a FragmentPagerAdapter whose tab count and tab titles both come from one list of
 * strings, given directly or read from a string-array resource. The constructor works in a fixed
 * order: it passes the context to onContextReady, stores the titles, and then reports the count to
 * onTitlesCountChanged.
 */
package cicero.minhasfinancas.adapter.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Arrays;
import java.util.List;

public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;

    /**
     * Construtor.
     *
     * @param context            Contexto.
     * @param titlesStringArrayId Id do array com os títulos.
     */
    public BaseFragmentPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                                    int titlesStringArrayId) {
        // Arrays.asList wraps the resource array in a fixed-size list that is backed by that
        // array.
        this(context, fragmentManager, Arrays.asList(context.getResources().getStringArray(titlesStringArrayId)));
    }

    /**
     * Construtor.
     *
     * @param context  Contexto.
     * @param titles Títulos. A quantidade de abas é determinado por este parâmetro.
     */
    public BaseFragmentPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                                    List<String> titles) {
        super(fragmentManager);
        // This runs inside this constructor, before any subclass field initializers, so an
        // override still sees those fields at their default values.
        onContextReady(context);
        setTitles(titles);
        // A null or empty list never reaches onTitlesCountChanged.
        if (titles != null && !titles.isEmpty()) {
            onTitlesCountChanged(titles.size());
        }
    }

    protected abstract void onTitlesCountChanged(int count);

    protected void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    public void onContextReady(Context context) {
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
