/*
 * Shows Ganho records loaded by a GanhosLoader as GanhoRowView rows, and opens
 * ActInformacoesAdicionais for a tapped record, which it passes under the "Ganho" extra.
 * onCreateLoader asks the loader listener for the current Filtro, keeps its start date and hands
 * the filter to the loader. getView passes that date, the preference flags and the callbacks to
 * each row it builds.
 */
package cicero.minhasfinancas.adapter;

import android.app.Activity;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;

import cicero.minhasfinancas.activity.ActInformacoesAdicionais;
import cicero.minhasfinancas.adapter.base.BaseAdapterLoaderIon;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.loaders.GanhosLoader;
import cicero.minhasfinancas.views.row.GanhoRowView;
import cicero.minhasfinancas.views.row.RowView;
import cicero.minhasfinancas.views.row.GanhoRowView_;

import java.util.ArrayList;
import java.util.Date;

public class GanhoAdapter extends BaseAdapterLoaderIon<Ganho,GanhosLoader> {

	/**
	 * Start date of the last filter used to create a loader; it stays null until onCreateLoader
	 * has run.
	 */
	private Date currentDate;
	GanhoRowView.OnGanhoCallbacks onGanhoCallbacks;
	private boolean showInfoBasic;
	private boolean IS_INVERTER_CORES_CATEGORIAS;

	public GanhoAdapter(@NonNull Activity baseActivityRoot, @NonNull LoaderManager mLoaderManager,
						int mLoaderId, GanhoRowView.OnGanhoCallbacks onGanhoCallbacks) {
		super(baseActivityRoot,mLoaderManager,mLoaderId,new ArrayList<Ganho>());
		this.onGanhoCallbacks = onGanhoCallbacks;
		// Both preferences are read only here, so a later change takes effect only in a new
		// adapter.
		showInfoBasic = Preferencias.getBooleanPreference("CHK_INFO_BASICA_GANHOS", false);
		IS_INVERTER_CORES_CATEGORIAS =Preferencias.getBooleanPreference("INVERTER_MARCACAO_CATEGORIAS", true);
	}
    @Override
    public void onItemClicked(View view,Ganho item,int position) {
		Intent i=new Intent(getContext(), ActInformacoesAdicionais.class);
		i.putExtra("Ganho", item);
		getContext().startActivity(i);
	}

	@Override
	public View getView(int position,View convertView, ViewGroup parent,Ganho item) {
		GanhoRowView ganhoRow;
		// Only a newly built row receives currentDate, the flags and the callbacks; a recycled row
		// keeps the values it was built with and is just rebound to the new item.
		if(convertView == null)
			ganhoRow=GanhoRowView_.build(getContext(),currentDate,showInfoBasic,IS_INVERTER_CORES_CATEGORIAS,onGanhoCallbacks);
		else
			ganhoRow=(GanhoRowView) RowView.fromView(convertView);
		ganhoRow.bind(item,position);
		return ganhoRow;
	}

	@Override
	public GanhosLoader onCreateLoader() {
		Filtro filtro = getLoaderListener().onFiltroRequest();
		currentDate = filtro.getInicio();
		return new GanhosLoader(getContext(),filtro);
	}

}
