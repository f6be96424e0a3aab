/*
 * Shows the side menu from a list of NavDrawerItem built by buildArrayNavDrawer, where each item
 * sits at the index equal to its NAV_ID. Depending on the CHK_OPERAR_COM_ABAS preference, the
 * adapter hides part of that list: with it on, the first three entries (totals, gains, expenses)
 * are skipped, and with it off, only index 3 is skipped. getCount and getItem apply the same
 * offset, so a ListView position differs from the NAV_ID of the row it shows. The selected row is
 * tinted green and the rest grey; setSelectedPosition changes the selection and redraws.
 */
package cicero.minhasfinancas.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.model.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	/**
	 * Adapter position of the highlighted row, counted after the hidden entries are skipped, not a
	 * NAV_ID.
	 */
	private int selectedPosition=0;

    //IDs do menu em relação ao string-array nav_drawer_items
	public static final int NAV_ID_TOTAIS = 0;
	public static final int NAV_ID_GANHOS = 1;
	public static final int NAV_ID_GASTOS = 2;
	public static final int NAV_ID_MINHAS_FINANCAS = 3;
	public static final int NAV_ID_CALENDARIO= 4;
	public static final int NAV_ID_CATEGORIAS= 5;
	public static final int NAV_ID_CARTOES_CREDITO= 6;
	public static final int NAV_ID_GRAFICOS= 7;
	public static final int NAV_ID_ESTATISTICAS= 8;
	public static final int NAV_ID_CALC_INVESTIMENTO= 9;
	public static final int NAV_ID_MAPA= 10;
	public static final int NAV_ID_LOJA= 11;
	public static final int NAV_ID_BACKUP= 12;
    public static final int NAV_ID_EXPLORADOR= 13;
	public static final int NAV_ID_EXCLUIR_DADOS= 14;
	public static final int NAV_ID_CONFIGURACOES= 15;
	public static final int NAV_ID_SOBRE= 16;
    public static final int NAV_ID_APPS= 17;
	public static final int NAV_ID_VALIDAR_LICENCA = 18;//o último registro deve estar aqui


	//###########################################################################
	//##############################	FIELDS #################################
	//###########################################################################
	boolean mAbasFinancas;

	/**
	 * Resolved once from resources here so getView does not look them up for every row.
	 */
	private int colorGreen, colorGrey;

	//###########################################################################
	//#######################  SOBRESCRITA E OVERIDE  #########################
	//###########################################################################
	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		// Read only in the constructor, so the hidden entries and every offset below stay fixed
		// for this adapter's life.
		mAbasFinancas = Preferencias.getBooleanPreference("CHK_OPERAR_COM_ABAS", true);

		colorGreen =context.getResources().getColor(R.color.verde2_flat);
		colorGrey =context.getResources().getColor(R.color.grey_700);

	}

	@Override
	public int getCount() {
		// Example: a list of 19 items (no pro access) gives 16 rows with the preference on and 18
		// rows with it off.
		return navDrawerItems.size() - (mAbasFinancas?3 : 1);
	}

	@Override
	public Object getItem(int position) {
		// With the preference on, position 0 returns index 3 (NAV_ID_MINHAS_FINANCAS). With it
		// off, positions 0 to 2 map to themselves, and position 3 returns index 4
		// (NAV_ID_CALENDARIO), which skips index 3.
		return mAbasFinancas? navDrawerItems.get(position+3) : (position>=3)?navDrawerItems.get(position+1):navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the item's own getPosition, not from the adapter position, so it does
		// not change when entries are hidden.
		return ((NavDrawerItem)getItem(position)).getPosition();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflated without a parent. Each widget below is set on every call, including both
		// visibility branches, so a recycled row shows nothing left from its previous item.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.row_nav_drawer, null);
		}
		
		NavDrawerItem navDrawerItem = (NavDrawerItem)getItem(position);
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		ImageView imageViewBloq = (ImageView) convertView.findViewById(R.id.imageViewBloq);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
		View viewSeparator = convertView.findViewById(R.id.viewSeparator);
		
		// Both sides are adapter positions, so the caller must store the position after the
		// offset, not the NAV_ID.
		if(selectedPosition == position) {
			imgIcon.setColorFilter(colorGreen);
			txtTitle.setTextColor(colorGreen);
		}
		else {
			imgIcon.setColorFilter(colorGrey);
			txtTitle.setTextColor(colorGrey);
		}
		
		// Each row shows the separator view only for an item that reports isSeparator.
		viewSeparator.setVisibility(navDrawerItem.isSeparator() ? View.VISIBLE : View.GONE);
		imgIcon.setImageResource(navDrawerItem.getIcon());
		txtTitle.setText(navDrawerItem.getTitle());
		
		if(navDrawerItem.getCounterVisibility()) {
			txtCount.setText(navDrawerItem.getCount());
			txtCount.setVisibility(View.VISIBLE);
		} else {//se o counter de notificacoes nao esta visivel
			txtCount.setVisibility(View.GONE);
		}
		
		if(navDrawerItem.isBloqVisible()) {
			imageViewBloq.setVisibility(View.VISIBLE);
		} else {
			imageViewBloq.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Returns NAV_ID_LOJA (11) with the preference on and NAV_ID_BACKUP (12) with it off.
	 */
	public int getIdLoja(){return (mAbasFinancas)? NAV_ID_LOJA : NAV_ID_BACKUP;}

	//retorna a primeira posição da lista: 3 com abas financeiras, zero caso contrário
	public int getFirtsPositionListView(){return (mAbasFinancas)? 3 : 0;}

	//Se abas financeiras estiver visivel, diminui 3
	public int getPostionInListView(int positionAdapter){return positionAdapter-((mAbasFinancas)? 3:(positionAdapter>=3)?1:0);}

	//###########################################################################
	//#####################  GETTERS AND SETTERS ################################
	//###########################################################################
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * notifyDataSetChanged makes the visible rows rebind, so the old and new selections get their
	 * colours updated.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	/**
	 * The items are added in NAV_ID order, so each index equals its ID, and getItem's offsets
	 * depend on that. The title and icon arrays are read at the same IDs, so they need an entry
	 * for every ID that is used.
	 */
	public static ArrayList<NavDrawerItem> buildArrayNavDrawer(Resources res) {

		// nav drawer icons from resources
		String[] navMenuTitles = res.getStringArray(R.array.nav_drawer_items);
		// The TypedArray is released by recycle() at the end, so it must not be used after that
		// call.
		TypedArray navMenuIcons = res.obtainTypedArray(R.array.nav_drawer_icons);

		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
		// Passing -1 as the default means that when the icon array has no resource at an index,
		// getResourceId returns -1 instead of a drawable id.
		navDrawerItems.add(new NavDrawerItem(NAV_ID_TOTAIS, navMenuTitles[NAV_ID_TOTAIS], navMenuIcons.getResourceId(NAV_ID_TOTAIS, -1),false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_GANHOS, navMenuTitles[NAV_ID_GANHOS], navMenuIcons.getResourceId(NAV_ID_GANHOS, -1),false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_GASTOS, navMenuTitles[NAV_ID_GASTOS], navMenuIcons.getResourceId(NAV_ID_GASTOS, -1),false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_MINHAS_FINANCAS, navMenuTitles[NAV_ID_MINHAS_FINANCAS], navMenuIcons.getResourceId(NAV_ID_MINHAS_FINANCAS, -1),false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_CALENDARIO, navMenuTitles[NAV_ID_CALENDARIO], navMenuIcons.getResourceId(NAV_ID_CALENDARIO, -1), false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_CATEGORIAS, navMenuTitles[NAV_ID_CATEGORIAS], navMenuIcons.getResourceId(NAV_ID_CATEGORIAS, -1), false));
		// Entries given an extra boolean argument use a different NavDrawerItem constructor. Its
		// value comes from App's resource checks and sets isBloqVisible, which shows the lock icon.
		navDrawerItems.add(new NavDrawerItem(NAV_ID_CARTOES_CREDITO, navMenuTitles[NAV_ID_CARTOES_CREDITO], navMenuIcons.getResourceId(NAV_ID_CARTOES_CREDITO, -1), !App.isHaveCategoryResources(), false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_GRAFICOS, navMenuTitles[NAV_ID_GRAFICOS], navMenuIcons.getResourceId(NAV_ID_GRAFICOS, -1),false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_ESTATISTICAS, navMenuTitles[NAV_ID_ESTATISTICAS], navMenuIcons.getResourceId(NAV_ID_ESTATISTICAS, -1), !App.isHavePackageResources(), false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_CALC_INVESTIMENTO, navMenuTitles[NAV_ID_CALC_INVESTIMENTO], navMenuIcons.getResourceId(NAV_ID_CALC_INVESTIMENTO, -1), !App.isHavePackageResources(), false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_MAPA, navMenuTitles[NAV_ID_MAPA], navMenuIcons.getResourceId(NAV_ID_MAPA, -1), !App.isHavePackageResources(), false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_LOJA, navMenuTitles[NAV_ID_LOJA], navMenuIcons.getResourceId(NAV_ID_LOJA, -1), false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_BACKUP, navMenuTitles[NAV_ID_BACKUP], navMenuIcons.getResourceId(NAV_ID_BACKUP, -1),true));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_EXPLORADOR, navMenuTitles[NAV_ID_EXPLORADOR], navMenuIcons.getResourceId(NAV_ID_EXPLORADOR, -1),false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_EXCLUIR_DADOS, navMenuTitles[NAV_ID_EXCLUIR_DADOS], navMenuIcons.getResourceId(NAV_ID_EXCLUIR_DADOS, -1),false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_CONFIGURACOES, navMenuTitles[NAV_ID_CONFIGURACOES], navMenuIcons.getResourceId(NAV_ID_CONFIGURACOES, -1),false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_SOBRE, navMenuTitles[NAV_ID_SOBRE], navMenuIcons.getResourceId(NAV_ID_SOBRE, -1), false));
		navDrawerItems.add(new NavDrawerItem(NAV_ID_APPS, navMenuTitles[NAV_ID_APPS], navMenuIcons.getResourceId(NAV_ID_APPS, -1), false));

		// The license entry is added only without pro access and is always last, so the list holds
		// 18 or 19 items and no other ID shifts.
		if(!App.isHaveAcessPro())
			navDrawerItems.add(new NavDrawerItem(NAV_ID_VALIDAR_LICENCA, navMenuTitles[NAV_ID_VALIDAR_LICENCA], navMenuIcons.getResourceId(NAV_ID_VALIDAR_LICENCA, -1), false));


        //Recycle the typed array
		navMenuIcons.recycle();

		return navDrawerItems;
	}

	/**
	 * Returns the same list the adapter reads, so changes to it appear after notifyDataSetChanged.
	 */
	public ArrayList<NavDrawerItem> getNavDrawerItems() {
		return navDrawerItems;
	}
}
