/*
 * Inflates the store page and sends its single premium-features button to the store screen. Each
 * tap starts that activity from the host.
 */
package cicero.minhasfinancas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.menu.LojaRecursosActivity_;

/**
 * Store page of the old main screen, shown when a locked feature is chosen. The purchase itself
 * happens in the current store screen, which this page opens.
 */
public class LojaFragment extends FragmentMF implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_loja, container, false);

        view.findViewById(R.id.btnRecursosPremium).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // A tap can arrive after the fragment has been detached. There is then no context to build
        // the Intent from, so the tap is ignored.
        if (getActivity() == null)
            return;

        startActivity(new Intent(getActivity(), LojaRecursosActivity_.class));
    }
}
