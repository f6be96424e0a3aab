/*
 * Fills a spinner with the active profiles only, with no extra entries. Both the closed view and
 * the drop-down rows come from ProfileSpinnerRowView, and the trailing boolean is true for the
 * drop-down and false for the closed view. queryItems runs through the loader and disposes its
 * Profiles accessor in finally, so it is released even when the query fails.
 */
package cicero.minhasfinancas.adapter.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.views.row.ProfileSpinnerRowView;

import java.util.ArrayList;
import java.util.List;

public class ProfileSpinnerAdapter extends BaseLoaderAdapter<Profile, Filtro> {


    public ProfileSpinnerAdapter(@NonNull Activity context, @NonNull LoaderManager loaderManager, int loaderId) {
        super(context, loaderManager, loaderId, new ArrayList<>());
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return ProfileSpinnerRowView.obtain(getContext(), convertView, getItem(position), position, true);
    }

    @Override
    protected List<Profile> queryItems(Filtro filtro) {
        Profiles profiles = new Profiles();

        try {
            // The returned list comes straight from the accessor, and dispose() is called after
            // the list is obtained.
            return profiles.listActiveProfiles();
        } finally {
            profiles.dispose();
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Profile item) {
        return ProfileSpinnerRowView.obtain(getContext(), convertView, item, position, false);
    }
}
