/*
 * Shared base for goal detail pages: it holds the goal passed in as an argument, turns on the
 * options menu, and keeps a local broadcast receiver registered from onCreate until onDestroy.
 * When a BROADCAST_SONHO_CHANGES action arrives, the goal is reloaded by its id and the subclass's
 * refreshList runs. After the views are injected, setupList builds the list.
 */
package cicero.minhasfinancas.fragment.sonho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.fragment.FragmentMF;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;

@EFragment
public abstract class SonhoDetalhesBasePagerFragment extends FragmentMF
{

    /**
     * Supplied as a fragment argument and also saved in instance state; replaced by the reloaded
     * copy on each change broadcast.
     */
    @FragmentArg
    @InstanceState
    protected Sonho sonho;

    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Recarrega o sonho e atualiza a lista quando ele for alterado
        broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Sonhos sonhos = new Sonhos();
                sonho = sonhos.findSonhoById(sonho.getIdVinculado());
                // Data access is disposed right after the single lookup, before the list is
                // refreshed.
                sonhos.disposeDataAccess();

                refreshList();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_SONHO_CHANGES");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @AfterViews
    protected void initViews()
    {
        setupList();
    }

    /**
     * Called once the views are injected; it must create whatever refreshList later reloads.
     */
    protected abstract void setupList();

    protected abstract void refreshList();
}
