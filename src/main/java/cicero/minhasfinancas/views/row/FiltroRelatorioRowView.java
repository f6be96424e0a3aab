/*
 * Row for one saved report filter. bind shows the filter's description, plus its observation when
 * present, and hooks the overflow menu button to handleMenuItem. Menu choices do one of three
 * things. Edit, export, and show choices post an event on the default EventBus that carries the
 * filter. The filter choice opens a report screen. The delete choice asks for confirmation first
 * and then removes the filter through FiltrosRelatorios.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.DespesasRelatorioActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasRelatorioActivity_;
import cicero.minhasfinancas.dal.FiltrosRelatorios;
import cicero.minhasfinancas.entity.filtro.FiltroRelatorio;
import cicero.minhasfinancas.views.ButtonNavigationMore;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@SuppressLint(value={"WrongConstant"})
@EViewGroup
public class FiltroRelatorioRowView
  extends RowView<FiltroRelatorio>
{
  @ViewById
  TextView descriptionView;
  @ViewById
  TextView observationView;
  @ViewById
  ButtonNavigationMore menuButton;
  
  public FiltroRelatorioRowView(Context context)
  {
    super(context);
  }
  
  public FiltroRelatorioRowView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public FiltroRelatorioRowView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  // Runs only from the confirm dialog's positive button. It deletes the stored filter by its
  // report id, releases the data-access object, and shows a short success toast.
  private void deleteFilter(final FiltroRelatorio relatorio, DialogInterface dialog, int which)
  {
    FiltrosRelatorios relatorios = new FiltrosRelatorios();
    relatorios.deleteById(relatorio.getReportId());
    // The data-access object is created per deletion, so it is disposed of right after use.
    relatorios.dispose();
    Toast.makeText(getContext(), R.string.operacao_sucesso, Toast.LENGTH_SHORT).show();
  }
  
  // Sends each menu item id to its action. Unknown ids do nothing. The method returns false for
  // every item, handled or not.
  private boolean handleMenuItem(final FiltroRelatorio relatorio, MenuItem item)
  {
    switch (item.getItemId())
    {
    case R.id.action_editar:
      // Only subscribers registered on the default EventBus receive these events; the row itself
      // takes no further action.
      EventBus.getDefault().post(new FiltroRelatorioEditEvent(relatorio));
      break;
    case R.id.action_export_csv:
      EventBus.getDefault().post(new FiltroRelatorioExportCsvEvent(relatorio));
      break;
    case R.id.action_export_excel:
      EventBus.getDefault().post(new FiltroRelatorioExportExcelEvent(relatorio));
      break;
    case R.id.action_export_html:
      EventBus.getDefault().post(new FiltroRelatorioExportHtmlEvent(relatorio));
      break;
    case R.id.action_export_pdf:
      EventBus.getDefault().post(new FiltroRelatorioExportPdfEvent(relatorio));
      break;
    case R.id.action_filtrar:
      // Report type 0 opens the expenses report screen; any other value opens the income report
      // screen.
      if (relatorio.getReportType() == 0) {
        DespesasRelatorioActivity_.intentBuilder(getContext()).filtroRelatorio(relatorio).start();
      } else {
        ReceitasRelatorioActivity_.createIntent(getContext()).filtroRelatorio(relatorio).start();
      }
      break;
    case R.id.excluir:
    {
      // Nothing is deleted until the user presses the positive button; a null listener on the
      // negative button just closes the dialog.
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setTitle(R.string.excluir_filtro_question);
      builder.setMessage(R.string.excluir_filtro_message);
      builder.setPositiveButton(R.string.excluir, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Uses the filter captured when the menu item was chosen, not whatever the row is bound
          // to when the dialog is confirmed.
          FiltroRelatorioRowView.this.deleteFilter(relatorio, dialog, which);
        }
      });
      builder.setNegativeButton(R.string.cancelar, null);
      builder.show();
      break;
    }
    case R.id.exibir:
      EventBus.getDefault().post(new FiltroRelatorioExibirEvent(relatorio));
      break;
    default:
      break;
    }
    return false;
  }
  
  @Override
  public void bind(final FiltroRelatorio relatorio, int position)
  {
    super.bind(relatorio, position);
    this.descriptionView.setText(relatorio.getDescription());
    // An empty or null observation hides the observation line, so a recycled row does not keep an
    // earlier observation.
    if (TextUtils.isEmpty(relatorio.getObservation()))
    {
      this.observationView.setVisibility(View.GONE);
    }
    else
    {
      this.observationView.setVisibility(View.VISIBLE);
      this.observationView.setText(relatorio.getObservation());
    }
    // The listener is replaced on each bind, so a recycled row always acts on the filter it
    // currently shows.
    this.menuButton.setOnMenuItemClickListener(item -> handleMenuItem(relatorio, item));
  }
  
  // The event classes differ only by type; each carries the filter, and subscribers tell the
  // actions apart by the event class.
  public static class FiltroRelatorioEditEvent
  {
    public final FiltroRelatorio relatorio;
    
    public FiltroRelatorioEditEvent(FiltroRelatorio relatorio)
    {
      this.relatorio = relatorio;
    }
  }
  
  public static class FiltroRelatorioExibirEvent
  {
    public final FiltroRelatorio relatorio;
    
    public FiltroRelatorioExibirEvent(FiltroRelatorio relatorio)
    {
      this.relatorio = relatorio;
    }
  }
  
  public static class FiltroRelatorioExportCsvEvent
  {
    public final FiltroRelatorio relatorio;
    
    public FiltroRelatorioExportCsvEvent(FiltroRelatorio relatorio)
    {
      this.relatorio = relatorio;
    }
  }
  
  public static class FiltroRelatorioExportExcelEvent
  {
    public final FiltroRelatorio relatorio;
    
    public FiltroRelatorioExportExcelEvent(FiltroRelatorio relatorio)
    {
      this.relatorio = relatorio;
    }
  }
  
  public static class FiltroRelatorioExportHtmlEvent
  {
    public final FiltroRelatorio relatorio;
    
    public FiltroRelatorioExportHtmlEvent(FiltroRelatorio relatorio)
    {
      this.relatorio = relatorio;
    }
  }
  
  public static class FiltroRelatorioExportPdfEvent
  {
    public final FiltroRelatorio relatorio;
    
    public FiltroRelatorioExportPdfEvent(FiltroRelatorio relatorio)
    {
      this.relatorio = relatorio;
    }
  }
}
