package cicero.minhasfinancas.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds references to the views of one list row, so they are looked up once per row instead of on
 * every bind.
 */
public class GastoViewHolder {
	public TextView txtDescricaoFinanca;
	public TextView txtValor;
	public TextView txtDiaMes;
	public TextView txtDiaSemana;
	public ImageView imgFixo;
	public ImageView imgLocal;
	public ImageButton imgStatus;
	public TextView txtCategoria;
	public LinearLayout linearLayoutCategorias;
	public View linearMoreInfo;
	public TextView txtValor2;
	public TextView txtMesAno;
	public ImageView imgCalendario;
	public ImageView imgCartao;
	public ImageView imgNaoSomar;
	public ImageButton imgExpandCollapse;
	public ImageView imgExcluidoProxMes;
	public View linearInformacao;
	public LinearLayout linearLayoutGanhoDesc;
	public TextView txtGanhoDescontar;
	public ImageButton btnMoreInfo;
	public View backgroundView;
}
