/*
 * Feeds a spinner with the active profiles followed by one extra entry built in memory, with id -1
 * and a name from the gerenciar_perfis string. The closed spinner and its drop-down use the same
 * row view, told apart by the boolean passed as true for the drop-down and false for the closed
 * view. The selectable flag fixed at construction goes to every row. The Profiles accessor is
 * disposed in finally even when the query throws.
 */
package cicero.minhasfinancas.adapter.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.views.row.ProfileDrawerSpinnerRowView;

import java.util.ArrayList;
import java.util.List;

public class ProfileDrawerSpinnerAdapter extends BaseLoaderAdapter<Profile, Filtro> {

    /**
     * Set once in the constructor and passed unchanged to each row view the adapter builds.
     */
    private boolean selectable;

    public ProfileDrawerSpinnerAdapter(@NonNull Activity context, @NonNull LoaderManager loaderManager, int loaderId, boolean selectable) {
        super(context, loaderManager, loaderId, new ArrayList<>());

        this.selectable = selectable;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return ProfileDrawerSpinnerRowView.obtain(getContext(), convertView, getItem(position), position, true, this.selectable);
    }

    @Override
    protected List<Profile> queryItems(Filtro filtro) {
        Profiles profiles = new Profiles();

        try {
            // The list returned by listActiveProfiles must accept add(), because the extra entry
            // is appended to it.
            List<Profile> listaProfiles = profiles.listActiveProfiles();

            // This entry is never stored; it sits at the last position, after all the real
            // profiles, so row views and click handlers can recognise it by id -1.
            Profile managerProfile = new Profile();
            managerProfile.setProfileId(-1);
            managerProfile.setName(getContext().getString(R.string.gerenciar_perfis));
            listaProfiles.add(managerProfile);

            return listaProfiles;
        } finally {
            profiles.dispose();
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Profile item) {
        return ProfileDrawerSpinnerRowView.obtain(getContext(), convertView, item, position, false, this.selectable);
    }
}
