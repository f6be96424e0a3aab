/*
 * Loads every profile for a list and, when the active-profile count exceeds the value returned by
 * getBackupMode(), archives profiles until the two match. The loader base class calls queryItems
 * off the screen, and getItemView turns each Profile into a ProfileRowView. queryItems creates its
 * own Profiles accessor and always disposes it in the finally block. It also updates shared
 * ProfileManager state: it may change the current profile and it refreshes the manager's counts.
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
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.views.row.ProfileRowView;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends BaseLoaderAdapter<Profile, Filtro> {

    public ProfileAdapter(@NonNull Activity context, @NonNull LoaderManager loaderManager, int loaderId) {
        super(context, loaderManager, loaderId, new ArrayList<>(), true);
    }

    @Override
    protected List<Profile> queryItems(Filtro filtro) {
        Profiles profiles = new Profiles();

        try {

            List<Profile> listaProfiles = profiles.listProfiles(true);

            // Archiving runs only when the active count is larger. For example, 5 active profiles
            // with getBackupMode() at 3 gives toArchiveCount 2, so the first two eligible profiles
            // in list order get archived.
            if (ProfileManager.getInstance().getBackupMode() < ProfileManager.getInstance().getActiveProfileCount()) {

                // Obter o id do perfil original
                int profileId = Prefs.getInt("original_profile", -1);

                int toArchiveCount = ProfileManager.getInstance().getActiveProfileCount() - ProfileManager.getInstance().getBackupMode();

                for (Profile profile : listaProfiles) {
                    if (toArchiveCount <= 0) {
                        break;
                    }

                    // Already archived profiles and the profile whose id is stored under
                    // "original_profile" are never archived, and they do not use up the count.
                    if (profile.isArchived() || profile.getProfileId() == profileId) {
                        continue;
                    }

                    profiles.archive(profile.getProfileId());
                    profile.setArchived(true);
                    --toArchiveCount;

                    // If the current profile was just archived, the manager switches to the
                    // profile saved under "original_profile" so that a current profile is still
                    // set.
                    if (profile.isCurrent()) {
                        profile.setCurrent(false);
                        // Alterar para o perfil original
                        ProfileManager.getInstance().changeProfile(profiles.findById(profileId));
                    }
                }

                // Counts are refreshed once, after the loop, and only when something may have been
                // archived.
                ProfileManager.getInstance().updateCounts(profiles);
            }

            return listaProfiles;
        } finally {
            profiles.dispose();
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Profile item) {
        return ProfileRowView.obtain(getContext(), convertView, item, position);
    }
}
