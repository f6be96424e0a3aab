/*
 * Feeds store items into list rows and, when a product code is supplied, clicks that product's row
 * automatically the first time it is drawn. Each getView call reuses or builds a LojaItemRowView,
 * attaches the shared listener, binds the item, then checks the pending code.
 */
package cicero.minhasfinancas.adapter.loja;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.entity.system.LojaItem;
import cicero.minhasfinancas.views.row.LojaItemRowView;
import cicero.minhasfinancas.views.row.LojaItemRowView.OnLojaItemListener;
import cicero.minhasfinancas.views.row.LojaItemRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

public class LojaAdapter extends BaseAdapterIon<LojaItem> {

	private OnLojaItemListener itemListener;
	/**
	 * Product id whose row should be clicked once; null or empty means no automatic click.
	 */
	private String             pendingCode;

	public LojaAdapter(@NonNull Context context, @NonNull List<LojaItem> list, OnLojaItemListener itemListener, String pendingCode) {
		super(context, -1 ,list);
		this.itemListener = itemListener;
		this.pendingCode = pendingCode;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LojaItemRowView item = null;
		if(convertView == null) {
			item = LojaItemRowView_.build(getContext());
		} else {
			item = (LojaItemRowView) RowView.fromView(convertView);
		}
		item.setOnLojaItemListener(itemListener);
		item.bind(getItem(position), position);

		//	Verifica se devemos abrir uma compra automaticamente ...
		if(!TextUtils.isEmpty(pendingCode) && getItem(position).getProductId().equals(pendingCode)) {
			// The click is posted 300 ms later instead of being run inside getView. Clearing
			// pendingCode stops later redraws of the same row from clicking it again.
			item.postDelayed(item::performClick, 300);
			pendingCode = null;
		}

		return item;
	}
}
