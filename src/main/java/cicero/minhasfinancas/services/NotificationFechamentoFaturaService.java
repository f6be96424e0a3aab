/*
 * Alerts when credit card bills close on the current day. On creation it queries card categories
 * twice with one Filtro. The first query uses today's day of month as the closing day, the current
 * App period and the "closing before due" flag. The second query uses the same filter with that
 * flag off and the period moved one month ahead. The results are combined and, if any exist, shown
 * in one notification: a single card gets its name, bill date, total and limit, while several
 * cards get summed totals and a count. The service then stops, and tapping the notification opens
 * the start screen.
 */
package cicero.minhasfinancas.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActInicio;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.List;

import org.joda.time.LocalDate;

public class NotificationFechamentoFaturaService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(getClass().getSimpleName(), "onBind()");
        return null;
	}
	
	@Override
    public void onCreate(){
        super.onCreate();

        //Definir filtro para carregar...
        /*
        Cartoes existentes que vencem no prox mes, fechando na sequencia, e que tenham inicio
        no dia 1 e fim no ultimo dia do mes
         */
        Filtro filtro = new Filtro();
        // Only cards whose closing day equals today's day of month are selected.
        filtro.setDiaFechamentoFatura(LocalDate.now().getDayOfMonth());
        filtro.setComTotais(true);
        // The first query includes cards for which this flag holds, within the current App period.
        filtro.setFaturaNoMesFechamentoMenorQueVencimento(true);//Isto pg mes anterior
        filtro.setInicio(App.getDataInicial());
        filtro.setFim(App.getDataFinal());
        filtro.setAbaTotais(true);

        Categorias daoCart = new Categorias();
        List<Categoria> listCartoesComFatuarAtual = daoCart.Listar(filtro);


        /*
        Carregar cartoes do mes seguinte que vencem no mes seguinte
         */
        LocalDate dtInicioFuturo = new LocalDate(App.getDataInicial()).plusMonths(1);
        LocalDate dtFimFuturo = new LocalDate(App.getDataFinal()).plusMonths(1);

        // The same filter object is reused, so the closing day and totals settings carry over;
        // only the flag and the period change.
        filtro.setFaturaNoMesFechamentoMenorQueVencimento(false);
        filtro.setInicio(dtInicioFuturo.toDate());
        filtro.setFim(dtFimFuturo.toDate());

        listCartoesComFatuarAtual.addAll(daoCart.Listar(filtro));

        daoCart.Dispose();


        // No notification is posted when neither query returned a card.
        if(listCartoesComFatuarAtual.size()>0)
	        showNotification(listCartoesComFatuarAtual);

        stopSelf();
	}

	public void showNotification(List<Categoria> listCartoes) {
        String mTitle, mSubj="";


        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();


        //Definir a data deste fechamento....

        if(listCartoes.size()==1){
            // For a single card, the bill date is derived from today and the card's due day. When
            // the closing day is later than the due day, for example closing on 25 and due on 5,
            // the bill falls in the following month.
            Categoria oCategoria = listCartoes.get(0);

            mTitle = oCategoria.getNome();

            LocalDate currentMonthDtFatura = LocalDate.now();

            currentMonthDtFatura = DateUtils.adaptarData(currentMonthDtFatura, oCategoria.getDiaVenciomentoFatura());

            if(oCategoria.getDiaFechamentoFatura()>oCategoria.getDiaVenciomentoFatura()){
                currentMonthDtFatura = currentMonthDtFatura.plusMonths(1);
            }

            inboxStyle.addLine(oCategoria.getNome());
            inboxStyle.addLine(getString(R.string.fatura)
                    +" "+App.dtFormatShortNone.format(currentMonthDtFatura.toDate())
                    +":  "+App.formatNumberCurrencyNoSimbol(oCategoria.getTotal()));
            // The card's balance value is shown under the limit label.
            inboxStyle.addLine(getString(R.string.limite_abrev)+" "+App.formatNumberCurrencyNoSimbol(oCategoria.getSaldo()));

            //Descricao...
            mSubj = getString(R.string.compras_a_partir_de_hoje_fatura_dia_x)+" "+App.dtFormatShortNone.format(currentMonthDtFatura.plusMonths(1).toDate());

            // The summary names the bill one month after the current one, where purchases from
            // today will go.
            inboxStyle.setSummaryText(mSubj);
        }
        else{
            double mTotalFatura = 0.0;
            double mTotalLimit = 0.0;

            // Sums bill totals and balances over every card found, for the combined lines.
            for(int i=0;i<listCartoes.size();i++){
                mTotalFatura += listCartoes.get(i).getTotal();
                mTotalLimit += listCartoes.get(i).getSaldo();
            }

            //Apresentar cabeÃ§alio
            mTitle = String.format(getString(R.string.fechamento_para_x_cartoes), ""+listCartoes.size());

            // With several cards, the expanded title shows the card count, while the collapsed
            // text reuses mTitle.
            inboxStyle.setBigContentTitle(mTitle);
            inboxStyle.addLine(getString(R.string.fatura)+":  "+App.formatNumberCurrencyNoSimbol(mTotalFatura));
            inboxStyle.addLine(getString(R.string.limite_abrev)+"  "+App.formatNumberCurrencyNoSimbol(mTotalLimit));

            //Descricao...
            mSubj = getString(R.string.compras_a_partir_hoje_proxima_fatura);

            inboxStyle.setSummaryText(mSubj);
        }


		// Define a intent
		Intent notificationIntent = new Intent(getApplicationContext(), ActInicio.class );
		// Flags 0 reuse an existing matching pending intent unchanged; this intent carries no
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

        // Seta as configuracoes da notificacao
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());


        //Acessorio para o wear
        Bitmap backgroundBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_credit_card_pic);
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().setHintHideIcon(true).setContentIcon(R.drawable.ic_launcher).setBackground(backgroundBmp);

        Notification notification = notificationBuilder
        		.setColor(Color.argb(0, 2, 119, 189))
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification_credit_card)
                .setContentTitle(getString(R.string.fechamento_fatura))
                .setContentIntent(pendingIntent)
                .setContentText(mTitle)
                .setStyle(inboxStyle)
                .extend(wearableExtender)
                .build();

        // A fixed id means a later closing alert replaces an earlier one still on screen.
        int mId = 20;
        
        NotificationManagerCompat.from(this).notify(mId, notification);
	}//END showNotification
}//END class
