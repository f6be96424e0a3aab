/*
 * Turns incoming SMS messages into saved expenses. For each PDU, the receiver checks whether the
 * sender has registered patterns and, if so, compares the message word by word with each pattern's
 * example text. The first pattern that agrees on at least 30% of positions supplies the
 * description and value tokens. From these it builds a paid expense dated now, with categories
 * looked up by description and a default income to deduct, and saves it through the Gastos DAO. A
 * saved expense triggers a notification with edit and delete actions, and the broadcast is
 * aborted.
 */
package cicero.minhasfinancas.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.telephony.SmsMessage;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.PadroesSMS;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.entity.PadraoSMS;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class IncomingSms extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Sets the shared App context before any DAO or resource lookup below runs.
		App.setAppContext(context);
		
		Bundle bundle = intent.getExtras();
		
		if (bundle != null) {
			try {
				// Each PDU is parsed and matched on its own, so a pattern has to match within a
				// single message part. If the "pdus" extra is missing, the null array throws and
				// is caught by the outer handler.
				Object[] pdusObj = (Object[]) bundle.get("pdus");

				for (int i = 0; i < pdusObj.length; i++) {
					
					//---deserialize the PDU---
					SmsMessage currentMessage = 
							SmsMessage.createFromPdu((byte[]) pdusObj[i]);
					
					//Pegar o remente...
					String phoneNumber = currentMessage.getDisplayOriginatingAddress();
					
					
					//Deve existir padr√£o para o remetente
					if(existePadraoParaSMS(phoneNumber)){
					
						//---get the message ---
						String message = currentMessage.getDisplayMessageBody();
						
						
						/*******************************************************/
						/********************Regras ***************************/
						/*******************************************************/
						Gasto oGasto = validarPadroes(context, phoneNumber, message);
						
						
						// A null result means no pattern matched or nothing could be built, and
						// then the SMS is left alone.
						if(oGasto!=null){
							showNotification(context, oGasto);
							
							// Only ordered broadcasts can be aborted; doing so keeps
							// lower-priority receivers from getting this SMS. The loop still goes
							// on to any remaining PDUs.
							abortBroadcast();
						}
				
					}//END Remente
					
					
				} // end for loop
			} catch (Exception e) {
				// Any exception stops the remaining PDUs of this broadcast and is only logged.
				Log.e("SmsReceiver", "Exception smsReceiver" +e);
			}
		}//End bundle
	}


	/**
	 * Existe padrao para SMS ao qual esta vindo?
	 */
	private boolean existePadraoParaSMS(String mRemente){
		// A failing DAO counts as "no pattern", so the receiver ignores the SMS instead of
		// crashing.
		boolean result = false;
		
		try{
			PadroesSMS daoSMS = new PadroesSMS();
			result = daoSMS.existemPadroesParaRemetente(mRemente);
			daoSMS.Dispose();
			
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
	

	/**
	 * Mostrar notificacao
	 */
	public void showNotification(Context context, Gasto oGasto) {
		String mDescription = "";
		
		// The same description and currency-formatted value feed both the collapsed text and the
		// first inbox line.
		mDescription += oGasto.getDescricao(false) + " " + App.formatNumberCurrency(oGasto.getValor());
		
		// Define a intent
		Intent notificationIntent = new Intent(context, ActNovoGasto.class );
		// The saved expense id lets the editor open that exact record; "sms" marks the SMS origin.
		notificationIntent.putExtra("Gasto", oGasto.getId());
		notificationIntent.putExtra("ValidarLogin", true);
		notificationIntent.putExtra("sms", true);
		// The request code is 0 with FLAG_UPDATE_CURRENT, so an existing pending intent gets its
		// extras replaced and always points at the latest expense.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		//Excluir o gasto salvo
		Intent oExcluir = new Intent(context, ExcluirDespesaService.class);
		oExcluir.putExtra(ExcluirDespesaService.EXTRA_ID_GASTO, oGasto.getId());
		// The delete action hands the same expense id to ExcluirDespesaService, again with extras
		// refreshed on reuse.
		PendingIntent pendingExcluirIntent = PendingIntent.getService(context, 0, oExcluir, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Defini a notificacao
		NotificationManagerCompat notify = NotificationManagerCompat.from(context);
		
		Bitmap backgroundBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_menu_novo_gasto);
		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().setHintHideIcon(true).setContentIcon(R.drawable.ic_launcher).setBackground(backgroundBmp);
		
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(App.getResourceString(R.string.novo_gasto));//Cabecalho

		//Para apresentar melhor no wear, descri√ßao, valor, cartao e demais
		inboxStyle.setSummaryText(context.getString(R.string.valor)+" "+App.formatNumberCurrency(oGasto.getValor()));
		inboxStyle.addLine(mDescription);
		
		// Adds one inbox line per category attached to the expense, after the description line.
		for(int i=0;i<oGasto.getListCategoria().size();i++){
			inboxStyle.addLine(oGasto.getListCategoria().get(i).getNome());
		}//End addLine categorias
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.extend(wearableExtender)
				.setColor(Color.argb(0, 2, 119, 189))
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(App.getResourceString(R.string.novo_gasto))
				.setContentText(mDescription)
				.setAutoCancel(true)
				.setStyle(inboxStyle)
				.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
				.addAction(R.drawable.ic_action_delete, context.getString(R.string.excluir), pendingExcluirIntent)
				.addAction(R.drawable.ic_action_edit, context.getString(R.string.editar), pendingIntent);
		
		// Notifica.
		notify.cancel(21);
		// The fixed id 21 means each new SMS expense replaces the previous notification rather
		// than stacking.
		notify.notify(21, mBuilder.build());
	}//END notification


     /**
     * Salvar o gasto mediante a mensagem, e o padr√£o de remete
     * @param mRemente
     * @param mMessage
         */
	public static Gasto validarPadroes(Context mContext, String mRemente, String mMessage){
		// Stays null when the message is empty or the sender has no patterns, and also when no
		// pattern reaches the threshold.
		Gasto oGastoSalvo = null;

		if(mMessage!=null && !mMessage.isEmpty()){
			//Caregar os padr√µes para o remetente...
			PadroesSMS daoPadroesSMS = new PadroesSMS();
			List<PadraoSMS> listPadroes = daoPadroesSMS.listar(mRemente, true);
			daoPadroesSMS.Dispose();

			// Splits on single spaces, so two spaces in a row produce an empty token that shifts
			// every later position.
			String part_2[] = mMessage.split(" ");


			//Para cada padr√£o, verificar
			for(int p=0;p<listPadroes.size();p++){
				// Each pattern has its own try, so a stored index outside this message's token
				// array only skips that pattern.
				try{
					PadraoSMS oPadrao = listPadroes.get(p);

					String part_1[] = oPadrao.getExemplo().split(" ");

					if(part_1!=null && part_1.length!=0){
						// Worked example: a pattern example with 6 words against a 6-word message
						// where 4 positions hold equal words gives 4/6*100 ≈ 66.7, which passes
						// the 30 threshold below.
						double count = getPercentEqualsMessages(part_1, part_2);

						if(count>=30){
							//Este eh o padrao? Parar por aqui...

							String mDescricao = part_2[oPadrao.getIndexDescricao()];
							String mValor = part_2[oPadrao.getIndexValor()].replace(",", ".");

							String mValorFinal = "";
							boolean jaPossuiVirgula = false;

							// Keeps digits and only the first dot. For example, "R$12,50" becomes
							// "R$12.50" after the comma replace and then "12.50" here.
							for(int c=0;c<mValor.length();c++){
								if(Character.isDigit(mValor.charAt(c)) || mValor.charAt(c)=='.'){

									if(Character.isDigit(mValor.charAt(c))){
										mValorFinal += mValor.charAt(c);
									}else if(mValor.charAt(c)=='.' && !jaPossuiVirgula){
										jaPossuiVirgula = true;
										mValorFinal += mValor.charAt(c);
									}


								}
							}

							String mCartao = "";

							//NÃ£o terÃ¡ cartÃ£o definido na mensagem...

							oGastoSalvo =  new Gasto();

							//DEfine os valores do gasto...
							try{

								oGastoSalvo.setRecorrenciaKey("N");
								oGastoSalvo.setDescricao(mDescricao);
								// If the value token has no digits, mValorFinal is empty,
								// parseDouble throws and building stops for this pattern.
								oGastoSalvo.setValor(Double.parseDouble(mValorFinal));
								oGastoSalvo.setObs(mMessage);

								LocalDateTime today = LocalDateTime.now();

								//Agora Ã© necessÃ¡rio pegar a categoria mediante a descriÃ§Ã£o...
								//DEfinir a data do gasto, dadoo o clock agora...

								Filtro filtro = new Filtro();
								// Categories are looked up through a filter built on the
								// description token taken from the message.
								filtro.setComTotais(false);
								filtro.setNaoCartoes(true);
								filtro.setDescricao(mDescricao);

								Categorias daoMan = new Categorias();
								oGastoSalvo.setListCategoria(daoMan.Listar(filtro));

								daoMan.Dispose();

								//Setar obrigaroriamente a data do pagamento...
								oGastoSalvo.setDataPagamento(today.toDate());

								//TRatando o status nos padroes ....
								oGastoSalvo.setStatus(mContext.getString(R.string.tipo_pago));

								// The due date and the launch date both copy the payment date, so
								// the expense is recorded as paid now.
								oGastoSalvo.setDataVencReceb(oGastoSalvo.getDataPagamento());
								oGastoSalvo.setDataLancamento(oGastoSalvo.getDataPagamento());

								if(!mCartao.isEmpty()){
									try{
										mCartao = mCartao.replaceAll("\\D+","");

										Categorias daoCat = new Categorias();
										Filtro filtroCat = new Filtro();
										filtroCat.setInicio(App.getDataInicial());
										filtroCat.setFim(App.getDataFinal());
										filtroCat.setNumCartao(mCartao);
										filtroCat.setApenasCartao(true);

										List<Categoria> listCat = daoCat.Listar(filtroCat);
										daoCat.Dispose();

										if(listCat.size()>0){
											List<Categoria> list = new ArrayList<Categoria>();
											list.add(listCat.get(0));
											
											oGastoSalvo.setListCategoria(list);
											
											if( today.getDayOfMonth()>= list.get(0).getDiaVenciomentoFatura()){
												today.plusMonths(1);
											}
											
											today = DateUtils.adaptarData(today.toLocalDate(), list.get(0).getDiaVenciomentoFatura()).toLocalDateTime(LocalTime.now());
											oGastoSalvo.setDataVencReceb(today.toDate());
											
											oGastoSalvo.setStatus(mContext.getString(R.string.tipo_pendente));
										}
										
									}catch(Exception e){
										Log.e("Minhas Financas", "Nao foi possivel carregar o cartao para o final "+mCartao);
									}
								}

								//Definindo o ganho a ser descontado para este gasto, carregar um ganho para este gasto...
								try{
									// A failure or a null income only logs; the expense is still
									// saved without an income to deduct.
									LocalDate lastDayBD = DateUtils.adaptarData(today.toLocalDate(), 1);

									Ganhos daoGanhos = new Ganhos();
									Ganho oGanhoDescontar = daoGanhos.CarregarPadraoDescontar(lastDayBD.toDate());
									daoGanhos.Dispose();

									oGastoSalvo.setGanhoDescontar(oGanhoDescontar);

									if(oGanhoDescontar==null){
										Log.w("Minhas Financas", "Nao foi possivel carregar ganho padrao a ser descontado");
									}
								}catch(Exception e){
									Log.e("Minhas Financas", "Nao foi possivel carregar ganho padrao a ser descontado");
								}


								//Inserir no banco...
								try{
									Gastos oGastosDAO = new Gastos();
									// The id comes from the DAO's next id before saving, and the
									// notification actions later depend on it.
									oGastoSalvo.setId(oGastosDAO.getProxIDGasto());
									oGastosDAO.Salvar(oGastoSalvo);
									oGastosDAO.Dispose();
									// Returns at the first successful save, so later patterns are
									// never tried.
									return oGastoSalvo;
								}catch(Exception e){
									Log.e("Minhas Financas", "Erro ao salvar o gasto para o SMS recebido");
									// Resetting to null after a failed save lets the loop try the
									// next pattern.
									oGastoSalvo = null;
								}

							}catch(Exception e){
								// Mantem o gasto montado ate aqui como resultado
							}
						}
					}
				}catch(Exception e){
					// Padrao invalido para esta mensagem, segue para o proximo
				}
			}

		}

		// Reached when nothing saved. It may still hold an expense from the last pattern that
		// matched but could not be fully built.
		return oGastoSalvo;
	}


	/**
	 * Compares tokens position by position up to the shorter length and divides by that shorter
	 * length. For example, a 4-word pattern against a 10-word message with 2 equal positions gives
	 * 2/4*100 = 50. If the message array is empty, the result is 0/0 = NaN, and NaN never passes
	 * the >= 30 check.
	 */
	private static double getPercentEqualsMessages(String part_1[], String part_2[]){
		int count = 0;
		
		boolean part_1_menor = false;
		
		if(part_1.length<part_2.length){
			part_1_menor = true;
		}
		
		int size = (part_1_menor ? part_1.length : part_2.length);
		
		for(int i=0;i<size; i++){
			if(part_1[i].equals(part_2[i])){
				count += 1;
			}
		}
		
		return (((double)count/(double)(part_1_menor ? part_1.length : part_2.length)))*100.0;
	}
}
