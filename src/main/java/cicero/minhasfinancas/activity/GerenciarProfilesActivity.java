/*
 * Lists the user's financial profiles and lets them switch profiles, add one or buy more.
 * onPostCreate finishes at once when no user is logged in. Otherwise it wires ProfileAdapter to
 * the list and reads the user's profile quota from the Firestore "users" collection. When that
 * read completes, the quota is stored as ProfileManager's backup mode, the title shows it, and
 * only then does the adapter start loading. Callbacks for profile add, delete and status change
 * restart loading. The add button compares the active profile count with the quota to choose
 * between the new-profile dialog and the purchase prompt.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.loja_recursos.LojaItemInfoActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.profile.ProfileAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.NovoPerfilDialog;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.system.LojaItem;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.Objects;

import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class GerenciarProfilesActivity extends BaseActivity
		implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<Filtro> {

	@ViewById
	ListView profileList;

	@ViewById
    FloatingActionButton addButton;

	/**
	 * Created in onPostCreate; the callbacks that use it rely on that having run.
	 */
	private ProfileAdapter profileAdapter;

	/**
	 * Static and needing only a Context, so screens other than this one can show the prompt. The
	 * positive button opens the profile store item.
	 */
	public static void showBuyProfilesDialog(@NonNull final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Deseja adquirir mais perfis?");
		builder.setMessage("Você não possui perfis disponíveis. Você pode adquirir um perfil de controle financeiro pelo preço de uma licença.");
        builder.setPositiveButton(R.string.comprar_perfil, (dialog, which) -> {
            showStoreItem(context);
        });
		builder.setNegativeButton(R.string.depois, null);
		builder.show();
	}

	/**
	 * Builds a store item that describes buying a profile as a manual purchase, done by transfer
	 * and proof of payment, and opens its info screen.
	 */
	public static void showStoreItem(@NonNull final Context context) {
		LojaItem profileItem = new LojaItem();
		profileItem.setNameRes(R.string.novo_perfil_controle);
		profileItem.setSummary("Crie perfis para ter mais de um controle financeiro no mesmo app.");
		profileItem.setDescription("Você pode adquirir perfis para ter mais de um controle financeiro no app. Assim, você pode controlar pequenos negócios por exemplo (não serve para compartilhar finançar entre usuários).<br></br>Faça " +
                " a transferência para uma das contas disponíveis e envie o comprovante para comprovantes@exemplo.example juntamente com o e-mail que você usa aqui no app.");
		profileItem.setManualPurchase(true);
		profileItem.setIconRes(R.drawable.ic_profiles);
		// The color comes from the current theme's fabMainBackgroundTint attribute.
		profileItem.setColor(ThemeApplication.getThemeAttribute(context, R.attr.fabMainBackgroundTint));

		LojaItemInfoActivity_.createIntentBuilder(context)
				.lojaItem(profileItem)
				.start();
	}

	/**
	 * Completion handler for fetchProfileLimit. A missing "profiles" field and a missing document
	 * both set the quota to 1; a document with profiles = 3 sets backup mode 3 and the title "Cota
	 * de 3 perfis". On failure the stored mode is kept and only a toast is shown. In every case
	 * the title is refreshed and the adapter starts loading, so the list appears even when the
	 * check fails.
	 */
	private void onProfilesFetched(Task task) {
		if (task.isSuccessful()) {
			DocumentSnapshot doc = (DocumentSnapshot) task.getResult();
			if (doc != null && doc.exists()) {
				long profileCount = Objects.firstNonNull((Long) doc.get("profiles"), 1L);
				ProfileManager.getInstance().setBackupMode((int) profileCount);
			} else {
				ProfileManager.getInstance().setBackupMode(1);
			}
		} else {
			Toast.makeText(this, "Não foi possível realizar a verificação. Veifique sua conexão de internet.", Toast.LENGTH_SHORT).show();
		}

		onLicenseChanged(ProfileManager.getInstance().getBackupMode());
		profileAdapter.startLoading();
	}

	/**
	 * Archived profiles are refused with a toast. Otherwise ProfileManager switches profile and
	 * the current flag is cleared on every listed item, so only the chosen row is marked current
	 * when the list redraws.
	 */
	private void onProfileSelected(View view, Profile profile, int position) {
		if (profile.isArchived()) {
			Toast.makeText(GerenciarProfilesActivity.this, R.string.este_perfil_esta_arquivado, Toast.LENGTH_SHORT).show();
			return;
		}

		ProfileManager.getInstance().changeProfile(profile);

		for (Profile listedProfile : profileAdapter.getItems()) {
			listedProfile.setCurrent(false);
		}
		profile.setCurrent(true);
		profileAdapter.notifyDataSetChanged();
	}

	/**
	 * Requires a logged-in user, because getUser() is dereferenced. onPostCreate returns before
	 * calling this when there is none.
	 */
	private void fetchProfileLimit() {
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		// the user document is keyed by the e-mail with dots replaced by underscores
		String emailDoc = UserManager.getInstance().getUser().getEmail().replace(".", "_");
		db.collection("users")
				.document(emailDoc)
				.get()
				.addOnCompleteListener(this::onProfilesFetched);
	}

	@Override
    public void onProfileAdded(@NonNull Profile profile) {
        super.onProfileAdded(profile);
		profileAdapter.restartLoading();
    }

    @Override
    public void onProfileDeleted(@NonNull Profile profile) {
        super.onProfileDeleted(profile);
		profileAdapter.restartLoading();
    }

    @Override
    public void onLicenseChanged(int backupMode) {
        super.onLicenseChanged(backupMode);
        // Singular or plural wording: backup mode 1 gives "Cota de 1 perfil", and 2 gives "Cota de
        // 2 perfis".
        setToolbarTitle("Cota de " + backupMode + (backupMode == 1 ? " perfil" : " perfis"));
    }

    @Override
    public void onProfileStatusChanged(@NonNull Profile profile) {
		super.onProfileStatusChanged(profile);
		profileAdapter.restartLoading();
	}

	@Override
	public void onDataLoaded() {
		setLoading(false);
	}

	@Override
	public void onLoadStarted() {
		setLoading(true);
	}

	@NonNull
	@Override
	public Filtro getFilter() {
		return new Filtro();
	}

	@Click
	void onAddProfileClick() {
        // Reaching the quota blocks a new profile. For example, 2 active profiles with backup mode
        // 2 shows the purchase prompt instead of the dialog.
        if (ProfileManager.getInstance().getActiveProfileCount() >= ProfileManager.getInstance().getBackupMode()) {
            GerenciarProfilesActivity.showBuyProfilesDialog(GerenciarProfilesActivity.this);
        } else {
            NovoPerfilDialog.newInstance(null, null).show(getSupportFragmentManager(), "novo_perfil");
        }
    }

    public FloatingActionButton getAddButton() {
        return addButton;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_gerenciar_perfis, menu);
        return true;
    }

    @SuppressLint({})
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_comprar_perfil) {
            showStoreItem(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

        // This check must come before fetchProfileLimit, which reads the user's e-mail.
        if (UserManager.getInstance().getUser() == null) {
            finish();
            return;
        }

		setTitleRes(R.string.gerenciar_perfis);
		// Shows the quota already held by ProfileManager until the fresh value arrives from
		// Firestore.
		onLicenseChanged(ProfileManager.getInstance().getBackupMode());

		profileAdapter = new ProfileAdapter(this, LoaderManager.getInstance(this), 1);
		profileAdapter.setCallbacks(this);
		profileAdapter.setOnItemClickListener((view, item, position) -> onProfileSelected(view, item, position));
		profileList.setAdapter(profileAdapter);

		// The loading indicator stays until the adapter reports data, and the adapter starts
		// loading only after the quota check completes.
		setLoading(true);

		fetchProfileLimit();
	}

    @Override
    protected String getScreenName() {
        return "GerenciarProfilesActivity";
    }
}
