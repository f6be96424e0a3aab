/*
 * Shows Gasto records loaded by a GastosLoader as GastoRow rows, and opens
 * ActInformacoesAdicionais for a tapped record, which it passes under the "Gasto" extra.
 * onCreateLoader takes the Filtro from the loader listener, keeps its start date and builds the
 * loader from the same filter. New rows get that date, three display flags read from preferences
 * in the constructor, and the callbacks.
 */
package cicero.minhasfinancas.adapter;

import android.app.Activity;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.activity.ActInformacoesAdicionais;
import cicero.minhasfinancas.adapter.base.BaseAdapterLoaderIon;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.loaders.GastosLoader;
import cicero.minhasfinancas.views.row.GastoRow;
import cicero.minhasfinancas.views.row.GastoRow_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.ArrayList;
import java.util.Date;

public class GastoAdapter extends BaseAdapterLoaderIon<Gasto,GastosLoader> {

	/**
	 * Set only in onCreateLoader from the filter's start date, and read only when a new row is
	 * built.
	 */
	Date currentDate;
	GastoRow.OnGastoCallbacks onGastoCallbacks;
	boolean showPauButton;
	boolean showInfoBasic;
	boolean IS_INVERTER_CORES_CATEGORIAS;

	public GastoAdapter(@NonNull Activity baseActivityRoot, @NonNull LoaderManager mLoaderManager,
						int mLoaderId, GastoRow.OnGastoCallbacks onGastoCallbacks) {
		super(baseActivityRoot,mLoaderManager,mLoaderId,new ArrayList<Gasto>());
		this.onGastoCallbacks = onGastoCallbacks;
		// Read through App with a default of true, unlike the two flags below, which go through
		// Preferencias; all three are read once per adapter.
		showPauButton = App.getBooleanPreferenceByDefault("KEY_SHOW_PAY_BUTTON",true);
		showInfoBasic = Preferencias.getBooleanPreference("CHK_INFO_BASICA_GASTOS", false);
		IS_INVERTER_CORES_CATEGORIAS =Preferencias.getBooleanPreference("INVERTER_MARCACAO_CATEGORIAS", true);
	}
    @Override
    public void onItemClicked(View view,Gasto item,int position) {
		Intent i=new Intent(getContext(), ActInformacoesAdicionais.class);
		i.putExtra("Gasto", item);
		getContext().startActivity(i);
	}

	@Override
	public View getView(int position,View convertView, ViewGroup parent,Gasto item) {
		GastoRow gastoRow;
		// Only a newly built row receives the date, flags and callbacks; a recycled row keeps what
		// it was built with and is only rebound to the new item.
		if(convertView == null)
			gastoRow= GastoRow_.build(getContext(),currentDate,showInfoBasic,showPauButton,IS_INVERTER_CORES_CATEGORIAS,onGastoCallbacks);
		else
			gastoRow= (GastoRow) RowView.fromView(convertView);
		gastoRow.bind(item,position);
		return gastoRow;
	}

	@Override
	public GastosLoader onCreateLoader() {
		// A new filter is requested each time a loader is created, so the stored date and the
		// loaded records come from the same filter.
		Filtro filtro = getLoaderListener().onFiltroRequest();
		currentDate = filtro.getInicio();
		return new GastosLoader(getContext(),filtro);
	}

}
