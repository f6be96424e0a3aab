/*
 * Lets the user delete stored financial records: categorias, gastos (all of them, or those in a
 * chosen date range), ganhos (all of them, or a range, optionally leaving out monthly ones) and
 * transferencias. Each date range is picked through two chained Caldroid calendar dialogs, start
 * first and then end. The shared DIALOG_TIPO field tells the calendar listeners whether the gastos
 * or the ganhos fields receive the dates. The options menu's delete item checks that some option
 * is marked, asks for confirmation and then starts the DeleteFinancas AsyncTask. That task calls
 * the DAO classes in the background, shows progress in a full-screen dialog and ends with a
 * summary or error dialog.
 */
package cicero.minhasfinancas.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.util.date.CalendarEvent;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Date;
import java.util.List;
import androidx.core.content.ContextCompat;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Holds the date ranges for gastos and ganhos between the calendar dialogs and the delete task, so
 * both read and write these fields.
 */
public class ExcluirDadosFragment extends FragmentMF
{
    private TextView txtDataInicioGastos;
    private TextView txtDataFimGastos;
    private TextView txtDataInicioGanhos;
    private TextView txtDataFimGanhos;
    private CheckBox chkDeleteGastosAntesData;
    private CheckBox chkDeleteGanhosAntes;
    private CheckBox chkDeleteTransferencias;
    private CheckBox chkDeleteTodosGastos;
    private CheckBox chkDeletarTodasCategorias;
    private CheckBox chkDeleteTodosGanhos;
    private CheckBox chkDesconsiderarGanhosMensais;
    /**
     * End dates are LocalDateTime while start dates are LocalDate, so a start converts to midnight
     * of its day and an end keeps whatever time it was built with.
     */
    LocalDateTime vDataFimGastos;
    private LocalDate vDataInicioGastos;
    LocalDateTime vDataFimGanhos;
    private LocalDate vDataInicioGanhos;
    private CaldroidFragment dialogCaldroidFragmentInicio;
    private CaldroidFragment dialogCaldroidFragmentTermino;
    String dialogTagInicio;
    String dialogTagTermino;
    CaldroidListener listenerInicio;
    CaldroidListener listenerTermino;
    private ImageButton btnShowCalendarGastos;
    private ImageButton btnShowCalendarGanhos;
    /**
     * 1 means the calendar dialogs edit the gastos range and 2 the ganhos range. Each calendar
     * button sets it before opening its dialogs, and both listeners branch on it.
     */
    int DIALOG_TIPO = 1;
    private TextView progressMessage;
    /**
     * Full-screen, non-cancelable progress dialog built in onCreate. The task shows it in
     * onPreExecute and dismisses it in onPostExecute.
     */
    Dialog dialog;

    /**
     * The String result is either the summary of what was deleted or an exception message. vErro
     * tells onPostExecute which of the two it holds.
     */
    class DeleteFinancas extends AsyncTask<Void, String, String>
    {
        private boolean vErro = false;

        @Override
        protected String doInBackground(Void... params)
        {
            String vMessage = "";
            String vMessageCategorias = "";

            try
            {
                Gastos oGastosDAO = new Gastos();
                // Loads every gasto between the years 1900 and 2900 before any option is read.
                // Only the delete-all branch iterates this list; the range path deletes through a
                // Filtro instead.
                List<Gasto> lstGastos = oGastosDAO.Listar(false, new LocalDateTime(1900, 1, 1, 0, 0).toDate(), new LocalDateTime(2900, 1, 1, 0, 0).toDate());
                // Checkbox states are copied into locals once, while chkDeleteTodosGanhos and
                // chkDesconsiderarGanhosMensais are read directly where used.
                boolean vDeletarAntesDataGasto = chkDeleteGastosAntesData.isChecked();
                boolean vDeletarTodosGastos = chkDeleteTodosGastos.isChecked();
                boolean vDeletarGanhosAntesData = chkDeleteGanhosAntes.isChecked();
                boolean vDeleteTodasCategorias = chkDeletarTodasCategorias.isChecked();
                boolean vDeleteTransferencias = chkDeleteTransferencias.isChecked();
                int vContRegistrosDeletados = 0;
                String vMsgGanhos = "";

                if(vDeleteTodasCategorias)
                {
                    Categorias oCategoriasDAO = new Categorias();
                    List<Categoria> lstCategorias = oCategoriasDAO.Listar(null);
                    // The count is taken before deleting, so the summary reports how many were
                    // listed. For example, 4 listed categories give "4 <categorias_deletadas>".
                    int vCount = lstCategorias.size();

                    publishProgress(getString(R.string.excluindo) + " " + getString(R.string.categorias) + "...");

                    for(int i = 0; i < lstCategorias.size(); i++)
                    {
                        publishProgress(getString((R.string.excluindo)) + " " + lstCategorias.get(i).getNome() + "...");
                        // Deletes by id, one category per iteration, and updates the progress text
                        // with each name just before its deletion.
                        oCategoriasDAO.Deletar(lstCategorias.get(i).getId());
                    }

                    oCategoriasDAO.Dispose();

                    vMessageCategorias = vCount + " " + getString(R.string.categorias_deletadas);
                }

                // This branch returns on its own. When every gasto is deleted, the date-range
                // gasto option below is never reached in the same run; transferencias are handled
                // inside this branch.
                if(vDeletarTodosGastos)
                {
                    // This try has its own catch, so a failure while deleting all gastos sets
                    // vErro and returns the exception message without reaching the outer catch.
                    try
                    {
                        Log.i("Minhas Financas", "Excluindo dado");

                        // Ganhos are removed before gastos. When both ganhos boxes are marked,
                        // ExcluirGanhos lets the delete-all choice override the chosen range.
                        if(vDeletarGanhosAntesData || chkDeleteTodosGanhos.isChecked())
                        {
                            publishProgress(getString((R.string.excluindo)) + " " + getString(R.string.ganhos) + "...");
                            vContRegistrosDeletados = ExcluirGanhos();
                            vMsgGanhos = "\n " + vContRegistrosDeletados + " " + App.getResourceString(R.string.ganhos_deletados);
                        }

                        publishProgress(getString((R.string.excluindo)) + " " + getString(R.string.gastos) + "...");

                        // Resets the counter so that from here it counts only gastos; the ganhos
                        // count is already kept in vMsgGanhos.
                        vContRegistrosDeletados = 0;

                        for(Gasto gasto : lstGastos)
                        {
                            String vDescricao = gasto.getDescricao(true);
                            publishProgress(getString((R.string.excluindo)) + " " + getString(R.string.gasto) + " \"" + vDescricao  + "\"...");
                            // Deletion uses getIdOrigem rather than the gasto's own id.
                            oGastosDAO.Delete(gasto.getIdOrigem());

                            // An empty event id means no calendar event is linked to this gasto.
                            // Otherwise the event is removed from the calendar given by
                            // getIdCalendario.
                            if(!gasto.getIdEvento().equals(""))
                            {
                                // deleta o evento do calendário
                                CalendarEvent oCalendarEvent = new CalendarEvent(getActivity(), gasto.getIdCalendario());
                                oCalendarEvent.DeleteEvent(gasto.getIdCalendario(), gasto.getIdEvento());
                            }

                            vContRegistrosDeletados++;
                        }

                        String vMsgTransfers = vDeleteTransferencias ? ExcluirTransferencias() : "";

                        // Example: 5 gastos, 2 ganhos, 3 categories and transferencias give "5
                        // <gastos_deletados>", then "\n 2 <ganhos_deletados>", then "\n3
                        // <categorias_deletadas>", then "\n<transferencias_deletadas>". With no
                        // categories the middle line stays empty.
                        vMessage = vContRegistrosDeletados + " " + App.getResourceString(R.string.gastos_deletados) + vMsgGanhos + "\n" + vMessageCategorias + vMsgTransfers;
                    }
                    catch (Exception ex)
                    {
                        vErro = true;
                        return ex.getMessage();
                    }
                    finally
                    {
                        oGastosDAO.Dispose();
                    }

                    // Returning here skips the range path below. The outer finally still runs
                    // App.ProgressDialogDimiss.
                    return vMessage;
                }

                // Path for when not all gastos are deleted: ganhos, the optional gasto range, then
                // transferencias.
                try
                {
                    if(vDeletarGanhosAntesData || chkDeleteTodosGanhos.isChecked())
                    {
                        publishProgress(getString((R.string.excluindo)) + " " + getString(R.string.ganhos) + "...");
                        vContRegistrosDeletados = ExcluirGanhos();
                        vMsgGanhos = "\n " + vContRegistrosDeletados + " " + App.getResourceString(R.string.ganhos_deletados);
                    }

                    vContRegistrosDeletados = 0;

                    if(vDeletarAntesDataGasto)
                    {
                        publishProgress(getString((R.string.excluindo)) + " " + getString(R.string.outros) + " " + getString(R.string.gastos) + "...");
                        Filtro oFiltro = new Filtro();
                        // The range runs from midnight of the chosen start day to the stored end
                        // LocalDateTime, both converted to Date for the Filtro.
                        oFiltro.setInicio(vDataInicioGastos.toDate());
                        oFiltro.setFim(vDataFimGastos.toDate());
                        oGastosDAO.Delete(oFiltro);
                    }

                    oGastosDAO.Dispose();

                    // Transferencias are deleted whichever gasto option is chosen, as long as
                    // their box is marked.
                    String vMsgTransfers = vDeleteTransferencias ? ExcluirTransferencias() : "";

                    // Builds the gasto line only when the range option is set. The "mais_de"
                    // prefix and the number are added only when vContRegistrosDeletados is above
                    // zero; otherwise only the label is used.
                    String vMsgGastos = "";

                    if(vDeletarAntesDataGasto && vContRegistrosDeletados > 0)
                    {
                        vMsgGastos = App.getResourceString(R.string.mais_de) + " ";
                    }

                    if(vContRegistrosDeletados > 0 && vDeletarAntesDataGasto)
                    {
                        vMsgGastos += vContRegistrosDeletados + " " + App.getResourceString(R.string.gastos_deletados);
                    }
                    else if(vDeletarAntesDataGasto)
                    {
                        vMsgGastos += App.getResourceString(R.string.gastos_deletados);
                    }

                    // Example: range option only, plus all ganhos with 2 deleted, gives
                    // "<gastos_deletados>\n 2 <ganhos_deletados>\n", ending with a blank category
                    // line.
                    vMessage = vMsgGastos + vMsgGanhos + "\n" + vMessageCategorias + vMsgTransfers;
                }
                catch (Exception ex)
                {
                    // Rethrows so that the outer catch sets vErro and turns the exception into the
                    // result string.
                    throw ex;
                }
                finally
                {
                    oGastosDAO.Dispose();
                }
            }
            catch (Exception ex)
            {
                vErro = true;
                return ex.getMessage();
            }
            finally
            {
                // Runs on every exit, including the early return of the delete-all branch. It is
                // separate from this fragment's own dialog, which onPostExecute dismisses.
                App.ProgressDialogDimiss();
            }

            return vMessage;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the UI thread after doInBackground, so the progress dialog closes before the
            // result dialog opens.
            dialog.dismiss();

            MFDialog mfDialog = new MFDialog(getActivity());

            // The icon and title depend on whether a result string exists and no error occurred.
            // The string itself, a summary or an exception message, becomes the body text.
            if (result != null && !vErro)
            {
                mfDialog.setIdIcon(R.drawable.ic_sucess);
                mfDialog.setTextTitle(R.string.sucesso);
            }
            else
            {
                mfDialog.setIdIcon(R.drawable.ic_error);
                mfDialog.setTextTitle(R.string.error);
            }

            mfDialog.setTextButton1(R.string.ok);
            // On error this is ex.getMessage(), which may be null; a null result also selects the
            // error icon and title above.
            mfDialog.setTextMessageStr(result);
            mfDialog.setCancelable(false);
            mfDialog.show();
        }

        @Override
        protected void onPreExecute()
        {
            // Resets the progress text left over from an earlier run before the dialog appears.
            progressMessage.setText(getString(R.string.loading));
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only the first published string is shown; each publishProgress call passes exactly
            // one.
            progressMessage.setText(values[0]);
        }

        /**
         * Deletes ganhos through a Filtro and returns the count reported by the DAO, which the
         * caller puts in the summary.
         */
        private int ExcluirGanhos()
        {
            Ganhos oGanhosDAO = new Ganhos();
            Filtro oFiltro = new Filtro();
            // The monthly-exclusion flag applies whichever range is used below.
            oFiltro.setDesconsiderarMensais(chkDesconsiderarGanhosMensais.isChecked());

            // With the delete-all box unchecked, the range chosen in the ganhos calendars is used;
            // otherwise a range from 1900 to 2900 covers every record.
            if (!chkDeleteTodosGanhos.isChecked())
            {
                oFiltro.setInicio(vDataInicioGanhos.toDate());
                oFiltro.setFim(vDataFimGanhos.toDate());
            }
            else
            {
                oFiltro.setInicio(new LocalDateTime(1900, 1, 1, 0, 0).toDate());
                oFiltro.setFim(new LocalDateTime(2900, 1, 1, 0, 0).toDate());
            }

            int iContGanhos = oGanhosDAO.Delete(oFiltro);
            oGanhosDAO.Dispose();

            return iContGanhos;
        }

        /**
         * Transferencias are deleted with no filter, all at once. Returns the line for the summary.
         */
        private String ExcluirTransferencias()
        {
            Transferencias oTransfDAO = new Transferencias();
            oTransfDAO.Delete();
            oTransfDAO.dispose();
            return "\n" + getString(R.string.transferencias_deletadas);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The dialog is built once per fragment instance and reused by every DeleteFinancas run.
        dialog = new Dialog(getActivity());
        ColorDrawable back = new ColorDrawable(getResources().getColor(R.color.preto));
        // An alpha of 175 out of 255 makes the black background partly see-through.
        back.setAlpha(175);
        dialog.getWindow().setBackgroundDrawable(back);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        // Kept so onPreExecute and onProgressUpdate can change the text inside the progress
        // dialog.
        progressMessage = (TextView) dialog.findViewById(R.id.message);

        LocalDate hoje = LocalDate.now();
        // Both start dates default to the first day of the current month; on the 17th, for
        // example, the start is the 1st of that month.
        this.vDataInicioGanhos = this.vDataInicioGastos = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);
        // Both end dates default to the end of that same month, as computed by
        // DateUtils.getEndOfMonth.
        this.vDataFimGanhos = this.vDataFimGastos = DateUtils.getEndOfMonth(this.vDataInicioGanhos.toDate());

        // Tags under which the start and end dialogs are shown in the child fragment manager.
        dialogTagInicio = "CALDROID_DIALOG_FRAGMENT_INICIO";
        dialogTagTermino = "CALDROID_DIALOG_FRAGMENT_TERMINO";

        // Handles the start-date pick. It stores the date for the side chosen by DIALOG_TIPO, then
        // chains straight into the end-date dialog.
        listenerInicio = new CaldroidListener()
        {
            @Override
            public void onSelectDate(Date date, View view)
            {
                Date vDataFim;
                Date vDataInicio;

                if(DIALOG_TIPO == 1)
                {
                    // The end date is read before the start changes, so the end calendar
                    // highlights the newly picked start against the previous end.
                    vDataFim = vDataFimGastos.toDate();
                    vDataInicioGastos = DateUtils.ParseToLocalDate(date);
                    vDataInicio = vDataInicioGastos.toDate();
                    txtDataInicioGastos.setText(App.dtFormatShortNone.format(vDataInicioGastos.toDate()));
                }
                else
                {
                    vDataFim = vDataFimGanhos.toDate();
                    vDataInicioGanhos = DateUtils.ParseToLocalDate(date);
                    vDataInicio = vDataInicioGanhos.toDate();
                    txtDataInicioGanhos.setText(App.dtFormatShortNone.format(vDataInicioGanhos.toDate()));
                }

                // Dismisses the start dialog before the end dialog opens.
                // dialogCaldroidFragmentInicio must already have been created by a calendar
                // button's click.
                dialogCaldroidFragmentInicio.dismiss();
                MFToast toast = new MFToast(getActivity(), MFToast.SHORT);
                toast.setIdTextMessage(R.string.data_termino);
                toast.show();

                // Date.compareTo is 0 only when both instants match to the millisecond. A single
                // cell with the combined drawable then marks the one day; otherwise green marks
                // the start and orange the end.
                if (vDataInicio.compareTo(vDataFim) == 0)
                {
                    dialogCaldroidFragmentTermino.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.cell_bg_gas_gan), vDataInicio);
                    dialogCaldroidFragmentTermino.setTextColorForDate(R.color.branco, vDataInicio);
                }
                else
                {
                    dialogCaldroidFragmentTermino.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.verde2_flat), vDataInicio);
                    dialogCaldroidFragmentTermino.setTextColorForDate(R.color.branco, vDataInicio);

                    dialogCaldroidFragmentTermino.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.laranja3_flat), vDataFim);
                    dialogCaldroidFragmentTermino.setTextColorForDate(R.color.branco, vDataFim);
                }

                // Shows the end calendar that the same button click created, so its listener is
                // listenerTermino.
                dialogCaldroidFragmentTermino.show(getChildFragmentManager(), dialogTagTermino);
            }
        };

        // Handles the end-date pick and stores it for the side chosen by DIALOG_TIPO.
        listenerTermino = new CaldroidListener()
        {
            @Override
            public void onSelectDate(Date date, View view)
            {
                if(DIALOG_TIPO == 1)
                {
                    // The picked Date becomes a LocalDateTime and replaces the end used by the
                    // range filters of the delete task.
                    vDataFimGastos = new LocalDateTime(date);
                    txtDataFimGastos.setText(App.dtFormatShortNone.format(vDataFimGastos.toDate()));
                }
                else
                {
                    vDataFimGanhos = new LocalDateTime(date);
                    txtDataFimGanhos.setText(App.dtFormatShortNone.format(vDataFimGanhos.toDate()));
                }

                dialogCaldroidFragmentTermino.dismiss();
            }
        };

        // Lets this fragment supply the delete item through onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.act_excluir_dados, container, false);

        // Must run before the date texts are set and the listeners attached, because it assigns
        // every view field used below.
        CarregarViews(rootView);

        // Shows the current ranges, which are the month defaults from onCreate unless changed
        // earlier.
        String vDataInicio = App.dtFormatShortNone.format(vDataInicioGastos.toDate());
        String vDataFim = App.dtFormatShortNone.format(vDataFimGastos.toDate());

        txtDataInicioGastos.setText(vDataInicio);
        txtDataInicioGanhos.setText(App.dtFormatShortNone.format(vDataInicioGanhos.toDate()));
        txtDataFimGastos.setText(vDataFim);
        txtDataFimGanhos.setText(App.dtFormatShortNone.format(vDataFimGanhos.toDate()));

        // Opens the gastos date-range flow; the ganhos button below repeats it with DIALOG_TIPO 2
        // and the ganhos fields.
        btnShowCalendarGastos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Set first so that both listeners write to the gastos fields when the user picks.
                DIALOG_TIPO = 1;

                // A fresh pair of calendar fragments is created on each click, and the listeners
                // reach them through these fields.
                dialogCaldroidFragmentTermino = new CaldroidFragment();
                dialogCaldroidFragmentTermino.setCaldroidListener(listenerTermino);

                Bundle args = new Bundle();
                // Passing a null title leaves the calendar dialogs without a title bar text.
                args.putString(CaldroidFragment.DIALOG_TITLE, null);
                dialogCaldroidFragmentTermino.setArguments(args);

                dialogCaldroidFragmentInicio = new CaldroidFragment();
                dialogCaldroidFragmentInicio.setCaldroidListener(listenerInicio);

                Bundle args2 = new Bundle();
                args2.putString(CaldroidFragment.DIALOG_TITLE, null);
                dialogCaldroidFragmentInicio.setArguments(args2);

                MFToast toast = new MFToast(getActivity(), MFToast.SHORT);
                toast.setIdTextMessage(R.string.data_inicio);
                toast.show();

                Date vDataInicio = vDataInicioGastos.toDate();
                Date vDataFim = vDataFimGastos.toDate();

                // Same highlight rule as in listenerInicio: one combined cell when start and end
                // match exactly, otherwise green for the start and orange for the end.
                if (vDataInicio.compareTo(vDataFim) == 0)
                {
                    dialogCaldroidFragmentInicio.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.cell_bg_gas_gan), vDataInicio);
                    dialogCaldroidFragmentInicio.setTextColorForDate(R.color.branco, vDataInicio);
                }
                else
                {
                    dialogCaldroidFragmentInicio.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.verde2_flat), vDataInicio);
                    dialogCaldroidFragmentInicio.setTextColorForDate(R.color.branco, vDataInicio);

                    dialogCaldroidFragmentInicio.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.laranja3_flat), vDataFim);
                    dialogCaldroidFragmentInicio.setTextColorForDate(R.color.branco, vDataFim);
                }

                dialogCaldroidFragmentInicio.show(getChildFragmentManager(), dialogTagInicio);
            }
        });

        // Same flow as the gastos button, but for the ganhos range.
        btnShowCalendarGanhos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Makes the shared listeners write to vDataInicioGanhos and vDataFimGanhos.
                DIALOG_TIPO = 2;

                dialogCaldroidFragmentTermino = new CaldroidFragment();
                dialogCaldroidFragmentTermino.setCaldroidListener(listenerTermino);

                Bundle args = new Bundle();
                args.putString(CaldroidFragment.DIALOG_TITLE, null);
                dialogCaldroidFragmentTermino.setArguments(args);

                dialogCaldroidFragmentInicio = new CaldroidFragment();
                dialogCaldroidFragmentInicio.setCaldroidListener(listenerInicio);

                Bundle args2 = new Bundle();
                args2.putString(CaldroidFragment.DIALOG_TITLE, null);
                dialogCaldroidFragmentInicio.setArguments(args2);

                MFToast toast = new MFToast(getActivity(), MFToast.SHORT);
                toast.setIdTextMessage(R.string.data_inicio);
                toast.show();

                Date vDataInicio = vDataInicioGanhos.toDate();
                Date vDataFim = vDataFimGanhos.toDate();

                if (vDataInicio.compareTo(vDataFim) == 0)
                {
                    dialogCaldroidFragmentInicio.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.cell_bg_gas_gan), vDataInicio);
                    dialogCaldroidFragmentInicio.setTextColorForDate(R.color.branco, vDataInicio);
                }
                else
                {
                    dialogCaldroidFragmentInicio.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.verde2_flat), vDataInicio);
                    dialogCaldroidFragmentInicio.setTextColorForDate(R.color.branco, vDataInicio);

                    dialogCaldroidFragmentInicio.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.laranja3_flat), vDataFim);
                    dialogCaldroidFragmentInicio.setTextColorForDate(R.color.branco, vDataFim);
                }

                dialogCaldroidFragmentInicio.show(getChildFragmentManager(), dialogTagInicio);
            }
        });

        return rootView;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first leaves only the items of R.menu.excluir_dados in the menu.
        menu.clear();
        inflater.inflate(R.menu.excluir_dados, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles only the delete item; every other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.excluir:
                // verifica se alguma opção foi marcada

                if(!(chkDeletarTodasCategorias.isChecked() || chkDeleteTodosGanhos.isChecked() || chkDeleteGanhosAntes.isChecked() || chkDeleteGastosAntesData.isChecked() ||
                     chkDeleteTransferencias.isChecked() || chkDeleteTodosGastos.isChecked()))
                {
                    // chkDesconsiderarGanhosMensais is not part of the check above because it only
                    // changes the ganhos filter and deletes nothing by itself.
                    MFToast toast = new MFToast(getActivity(), MFToast.SHORT);
                    toast.setTypeToast(MFToast.ALERT);
                    toast.setIdTextMessage(R.string.nenhuma_opcao_marcada);
                    toast.show();

                    return true;
                }

                // solicita confirmação
                MFDialog mfDialog = new MFDialog(getActivity());

                mfDialog.setTextButton1(R.string.sim);
                mfDialog.setTextButton2(R.string.nao);
                mfDialog.setIdIcon(R.drawable.ic_question);
                mfDialog.setTextTitle(R.string.confirmacao);
                mfDialog.setCancelable(false);

                String vMsg =  App.getResourceString(R.string.deseja_continuar);

                // With a stored user name, the prompt becomes the name, a comma and the prompt
                // text in lower case; an empty name leaves the prompt as is.
                if(!App.getPreferencias().getNomeUsuario().equals(""))
                    vMsg =  App.getPreferencias().getNomeUsuario() + ", " + vMsg.toLowerCase();

                mfDialog.setTextMessageStr(vMsg);

                // Only the yes button gets a listener here; it closes the confirmation and starts
                // the deletion.
                mfDialog.setOnclickListenerButton1(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        mfDialog.dismiss();
                        ExecuteProcedure();
                    }
                });

                mfDialog.show();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up every view field from the inflated layout; these fields are null until this runs.
     */
    private void CarregarViews(View rootView)
    {
        txtDataInicioGastos = (TextView)rootView.findViewById(R.id.txtDataInicioGasto);
        txtDataInicioGanhos = (TextView)rootView.findViewById(R.id.txtDataInicioGanhos);
        txtDataFimGastos = (TextView)rootView.findViewById(R.id.txtDataFimGastos);
        txtDataFimGanhos = (TextView)rootView.findViewById(R.id.txtDataFimGanhos);
        chkDeleteTransferencias = (CheckBox)rootView.findViewById(R.id.chkDeleteTransferencias);
        chkDeleteGastosAntesData = (CheckBox)rootView.findViewById(R.id.chkExcluirAntesData);
        chkDeleteTodosGastos = (CheckBox)rootView.findViewById(R.id.chkExcluirTodosGastos);
        chkDeleteGanhosAntes = (CheckBox)rootView.findViewById(R.id.chkExcluirGanhosAntesData);
        chkDeleteTodosGanhos = (CheckBox)rootView.findViewById(R.id.chkDeleteTodosGanhos);
        chkDesconsiderarGanhosMensais = (CheckBox)rootView.findViewById(R.id.chkDesconsiderarGanMensais);
        chkDeletarTodasCategorias = (CheckBox)rootView.findViewById(R.id.chkDeletarTodasCategorias);
        btnShowCalendarGastos = (ImageButton) rootView.findViewById(R.id.btnShowCalendarGastos);
        btnShowCalendarGanhos = (ImageButton) rootView.findViewById(R.id.btnShowCalendarGanhos);
    }

    /**
     * A new task instance is needed for each run, because an AsyncTask executes only once.
     */
    private void ExecuteProcedure()
    {
        new DeleteFinancas().execute();
    }

    /**
     * Answers false to the FragmentMF back-press hook.
     */
    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * Answers false to the FragmentMF finish hook.
     */
    @Override
    public boolean finish()
    {
        return false;
    }
}
