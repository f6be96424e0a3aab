/*
 * Lists sonhos through a loader-backed adapter and keeps the list current. onCreate enables the
 * options menu and registers a local broadcast receiver, which onDestroy removes. setupList, run
 * after the views are bound, wires the adapter and starts loading. This class also serves as the
 * adapter's callbacks, toggling the loading indicator and supplying the filter. Reloads come from
 * the receiver, a profile change, or toggling the menu filter, and both the add button and that
 * filter depend on savings access.
 */
package cicero.minhasfinancas.fragment.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.sonho.NovoSonhoActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.sonhos.SonhosAdapter;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.filtro.FiltroSonhos;
import cicero.minhasfinancas.fragment.FragmentMF;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class SonhosFragment extends FragmentMF
		implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroSonhos>
{

	@ViewById
	View emptyView;

	@ViewById
	ListView listView;

	@ViewById
	View addButton;

	/**
	 * Created in setupList; every reload path below calls it.
	 */
	private SonhosAdapter adapter;
	private BroadcastReceiver receiver;

	@Override
	public void onProfileChanged(@NonNull Profile oldProfile, @NonNull Profile newProfile)
	{
		super.onProfileChanged(oldProfile, newProfile);
		// Reloads so the list reflects the new profile.
		this.adapter.restartLoading();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setHasOptionsMenu(true) is called after super.onCreate.
		setHasOptionsMenu(true);

		// Reloads the list whenever dreams are changed elsewhere in the app
		this.receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				adapter.restartLoading();
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_SONHO_CHANGES");
		// Registered on the activity's local manager; onDestroy unregisters the same receiver, so
		// the two calls must stay paired.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.receiver, filter);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
	{
		// Skips building the menu when the activity is no longer alive.
		if (!this.isActivityAlive())
			return;
		inflater.inflate(R.menu.fragment_sonhos, menu);
		// The item is shown only with savings access; its check mark mirrors the stored
		// preference, which is false when never set.
		menu.findItem(R.id.action_nao_realizados).setVisible(FeaturesAccess.hasSavingsAccess());
		menu.findItem(R.id.action_nao_realizados).setChecked(Prefs.getBoolean("CHK_NAO_LISTAR_REALIZADOS", false));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDataLoaded()
	{
		if (!this.isActivityAlive())
			return;
		// Hides the loading indicator that onLoadStarted showed.
		this.toggleLoading(false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.receiver);
	}

	@Override
	public void onLoadStarted()
	{
		this.toggleLoading(true);
	}

	@AfterViews
	void setupList()
	{
		// Setting the empty view first lets the list show it while no rows are loaded.
		this.listView.setEmptyView(this.emptyView);
		this.adapter = new SonhosAdapter(this.getActivity(), LoaderManager.getInstance(this), 1);
		this.adapter.setCallbacks(this);
		this.listView.setAdapter(adapter);
		// Loading starts as soon as the adapter is attached; onLoadStarted and onDataLoaded then
		// report progress.
		this.adapter.startLoading();
	}

	@Click
	void onAddButtonClick()
	{
		// Without savings access a premium dialog appears and no activity starts.
		if(!FeaturesAccess.hasSavingsAccess())
		{
			VersaoPremiumDialog.newInstanceForFeature(getFragmentManager(), R.string.versao_completa, R.drawable.premium_ilustration)
					.showDialog(getFragmentManager());
			return;
		}
		NovoSonhoActivity_.intentFromFragment(this)
				.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.calculadora)
		{
			((BaseActivity) this.getActivity()).startCalculatorHover();
			return true;
		}
		else if (itemId == R.id.action_nao_realizados)
		{
			// Flips the check mark, stores the new state, then reloads so that getFilter reads it.
			item.setChecked(!item.isChecked());
			Prefs.putBoolean("CHK_NAO_LISTAR_REALIZADOS", item.isChecked());
			this.adapter.restartLoading();
			return true;
		}
		else if (itemId == R.id.action_receita_sonhos)
		{
			// Opens an external web page through a generic view intent.
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse("https://www.youtube.com/watch?v=KAZ44V7rb7g")));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@NonNull
	@Override
	public FiltroSonhos getFilter()
	{
		FiltroSonhos filter = new FiltroSonhos();
		// True only when savings access exists and the preference is set; with access and the box
		// checked it is true, and without access it is false whatever the preference holds.
		filter.setShowAchieved(FeaturesAccess.hasSavingsAccess() && Prefs.getBoolean("CHK_NAO_LISTAR_REALIZADOS", false));
		return filter;
	}
}
