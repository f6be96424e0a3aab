/*
 * Lets an activity edit a spending entry's value through a number picker. A show method opens the
 * picker and stores the pending operation, the spending, the target date and the listener in
 * fields. The picker then calls onDialogNumberSet, which passes a positive value change to
 * atualizarValorGasto. If the value changed on an installment with more to come, a yes/no dialog
 * asks whether future installments follow; otherwise it saves directly. Success shows a
 * confirmation and notifies the listener, failure shows the exception message, and a second show
 * call before the first picker returns overwrites the stored state.
 */
package cicero.minhasfinancas.util.finances;

import android.app.AlertDialog;
import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.views.numberpicker.NumberPickerBuilder;
import cicero.minhasfinancas.views.numberpicker.NumberPickerDialogFragment;

import org.joda.time.LocalDate;

public class GastosUtilities implements NumberPickerDialogFragment.NumberPickerDialogHandler
{
	private OnNumberPickerDialogFragmentListener onNumberPickerDialogFragmentListener;
	/**
	 * Records which picker is open so onDialogNumberSet knows what the number means.
	 */
	private enum NumberOperation { AlterarValor, InformarJuros }
	private NumberOperation numberOperation;
	private Gasto oGasto;
	private FragmentActivity actionBarActivity;
	private Context context;
	private LocalDate oDataAlteracao;
	
	public GastosUtilities(FragmentActivity actionBarActivity)
	{
		this.actionBarActivity = actionBarActivity;
		this.context = this.actionBarActivity.getApplicationContext();
	}
	
	/**
	 * Registers this object as the picker's handler; the operation, spending, date and listener
	 * are stored after show() and read when the user confirms a number.
	 */
	public void showDialogAlterarValor(Fragment fragment, Gasto pGasto, LocalDate pDataAlteracao, OnNumberPickerDialogFragmentListener onNumberPickerDialogFragmentListener) {
		NumberPickerBuilder npb = new NumberPickerBuilder()
	    	.setFragmentManager(actionBarActivity.getSupportFragmentManager())
	    	.setStyleResId(R.style.BetterPickersDialogFragment_Light)
	    	.addNumberPickerDialogHandler(this)
	    	.setPlusMinusVisibility(View.INVISIBLE);

		// Shows the configured currency beside the number.
		npb.setLabelText(Preferencias.getMoeda());

		npb.show();
		numberOperation = NumberOperation.AlterarValor;
		this.oGasto = pGasto;
		this.onNumberPickerDialogFragmentListener = onNumberPickerDialogFragmentListener;
		this.oDataAlteracao = pDataAlteracao;
	}
	
	/**
	 * Sets the fragment as target and registers no handler here; if this object's callback still
	 * arrives, the switch below ignores InformarJuros.
	 */
	public void showDialogInformarJuros(Fragment fragment, Gasto pGasto) {
		NumberPickerBuilder npb = new NumberPickerBuilder()
	    	.setFragmentManager(actionBarActivity.getSupportFragmentManager())
	    	.setStyleResId(R.style.BetterPickersDialogFragment_Light)
	    	.setTargetFragment(fragment);

		npb.show();
		numberOperation = NumberOperation.InformarJuros;
		this.oGasto = pGasto;
	}
	
	private void atualizarValorGasto(final double newValue, final LocalDate pData)
	{
		final double valorAnterior = oGasto.getValor();
		// One DAO instance is shared by the yes, no and direct-save paths.
		final Gastos oGastosDAO = new Gastos();
		
		// Asks only when the value changed on an installment with more to come, for example 2 of
		// 6; installment 6 of 6, or a non-installment, saves directly.
		if((newValue != valorAnterior) && (oGasto.isParcelado()) && (oGasto.getNumParcela() < oGasto.getNumParcelas()))
		{
			/*Pergunta se o usuário deseja aplicar este mesmo valor para as parcelas futuras*/
			final MFDialog mfDialog = new MFDialog(actionBarActivity);
			// Yes (button 1) passes true to apply the value to future installments; No (button 2)
			// passes false.
			mfDialog.setTextButton1(R.string.sim); 
			mfDialog.setTextButton2(R.string.nao); 
			mfDialog.setIdIcon(R.drawable.ic_alert);
			mfDialog.setTextTitle(R.string.atencao);
			mfDialog.setTextMessage(R.string.alterar_parcelas_futuras);
			mfDialog.setOnclickListenerButton2(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// These listeners replace MFDialog's default close, so each one dismisses the
					// prompt itself.
					mfDialog.dismiss();
					
					try 
					{
						oGasto.setValor(newValue);
						// The change date is pData adjusted to today's day of month.
						oGastosDAO.AtualizarValor(oGasto, false, 
								DateUtils.adaptarData(pData, LocalDate.now().getDayOfMonth()).toDate());

						App.showAppMsg(actionBarActivity, 
								actionBarActivity.getString(R.string.valor_atualizado), Style.CONFIRM);
						if(onNumberPickerDialogFragmentListener != null)
							onNumberPickerDialogFragmentListener.onNumberPickerDialogFragment(newValue);
					}
					
					catch (Exception e) 
					{
						MFDialog mfDialogErro = new MFDialog(actionBarActivity);
						mfDialogErro.setTextButton1(R.string.ok); 
						mfDialog.setCancelable(false);
						mfDialogErro.setIdIcon(R.drawable.ic_alert);
						mfDialogErro.setTextTitle(R.string.atencao);
						mfDialogErro.setTextMessageStr(e.getMessage());
						mfDialogErro.show();	
					}
					finally
					{
						// Runs whether the save succeeded or failed.
						App.ProgressDialogDimiss();
					}
				}
			});
			
			mfDialog.setOnclickListenerButton1(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					mfDialog.dismiss();
					
					try 
					{
						oGasto.setValor(newValue);
						oGastosDAO.AtualizarValor(oGasto, true, 
								DateUtils.adaptarData(pData, LocalDate.now().getDayOfMonth()).toDate());

						App.showAppMsg(actionBarActivity, 
								actionBarActivity.getString(R.string.valor_atualizado), Style.CONFIRM);
						
						if(onNumberPickerDialogFragmentListener != null)
							onNumberPickerDialogFragmentListener.onNumberPickerDialogFragment(newValue);
					}
					
					catch (Exception e) 
					{
						MFDialog mfDialogErro = new MFDialog(actionBarActivity);
						mfDialogErro.setTextButton1(R.string.ok); 
						mfDialog.setCancelable(false);
						mfDialogErro.setIdIcon(R.drawable.ic_alert);
						mfDialogErro.setTextTitle(R.string.atencao);
						mfDialogErro.setTextMessageStr(e.getMessage());
						mfDialogErro.show();	
					}
					finally
					{
						App.ProgressDialogDimiss();
					}
				}
			});
			
			mfDialog.show();
		}
		else if(newValue != valorAnterior)
		{
			// atualizar o valor normalmente

			try 
			{
				oGasto.setValor(newValue);
				// Changes here call the listener, as the dialog path does.
				oGastosDAO.AtualizarValor(oGasto, true, 
						DateUtils.adaptarData(pData, LocalDate.now().getDayOfMonth()).toDate());
				
				App.showAppMsg(actionBarActivity, 
						actionBarActivity.getString(R.string.valor_atualizado), Style.CONFIRM);
				if(onNumberPickerDialogFragmentListener != null)
					onNumberPickerDialogFragmentListener.onNumberPickerDialogFragment(newValue);
			} 
			catch (Exception e) 
			{
				MFDialog mfDialog = new MFDialog(actionBarActivity);
				mfDialog.setTextButton1(R.string.ok); 
				mfDialog.setIdIcon(R.drawable.ic_alert);
				mfDialog.setTextTitle(R.string.atencao);
				mfDialog.setTextMessageStr(e.getMessage());
				mfDialog.show();			
			}
		}
	}	

	@Override
	public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) 
	{
		switch (numberOperation) {
		case AlterarValor:
			// Zero or negative input is ignored without any message.
			if(fullNumber>0)
			{
				atualizarValorGasto(fullNumber, oDataAlteracao);
			}
			break;
		default:
			break;
		}

	}
	
	public void showDialogOptionsGastosFull()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(actionBarActivity);
	}
	
	/**
	 * Receives the new value only after it was saved without error.
	 */
	public interface OnNumberPickerDialogFragmentListener
	{
		public void onNumberPickerDialogFragment(double value);
	}
}
