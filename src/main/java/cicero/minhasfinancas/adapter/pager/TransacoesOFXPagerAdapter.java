/*
 * Splits a pair of imported transaction lists across two pager pages, with the first list on a
 * debit page and the second on the other page. The fatura flag only picks which title array the
 * base adapter gets. Fragments are cached per page, dropped in destroyItem and rebuilt in getItem
 * with the same lists, so a rebuilt page shows the data given to the constructor.
 */
package cicero.minhasfinancas.adapter.pager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseFragmentPagerAdapter;
import cicero.minhasfinancas.fragment.ofx.TransacoesOFXFragment;
import cicero.minhasfinancas.fragment.ofx.TransacoesOFXFragment_;
import cicero.minhasfinancas.util.ofx.Transacao;

import java.util.List;

public class TransacoesOFXPagerAdapter extends BaseFragmentPagerAdapter {

	private TransacoesOFXFragment[] fragments;
	private Pair<List<Transacao>, List<Transacao>> pairedTransactions;

	public TransacoesOFXPagerAdapter(Context context, FragmentManager fragmentManager, Pair<List<Transacao>, List<Transacao>> pairedTransactions, boolean fatura) {
		super(context, fragmentManager, fatura ? R.array.transacao_pagers_fatura : R.array.transacao_pagers);
		this.pairedTransactions = pairedTransactions;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		super.destroyItem(container, position, object);
		fragments[position] = null;
	}

	@Override
	protected void onTitlesCountChanged(int count) {
		fragments = new TransacoesOFXFragment[count];
	}

	@Override
	public Fragment getItem(int position) {
		if(fragments[position] == null) {
			switch(position) {
				case 0:
				{
					TransacoesOFXFragment_.FragmentBuilder_ builder = TransacoesOFXFragment_.builder();
					builder.setDebitos(true);
					fragments[position] = builder.build();
					// The list is set on the instance after it is built, so it is applied again
					// each time the page is recreated.
					fragments[position].setTransacoes(pairedTransactions.first);
					break;
				}
				case 1:
				{
					fragments[position] = TransacoesOFXFragment_.builder().build();
					// Page 1 is built without setDebitos.
					fragments[position].setTransacoes(pairedTransactions.second);
					break;
				}
			}
		}
		return fragments[position];
	}
}
