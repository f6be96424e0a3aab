/*
 * Shows one receita record and lets the user act on it. loadReceita fetches the record with its
 * totals on a background thread and stores it in the shared receita field. bindReceita then fills
 * the views on the UI thread and starts two more background jobs: one sums the chain of receitas
 * this one was split from, and, for fixed recurrences, one builds a six-month line chart with an
 * outlier-trimmed average. Menu, sheet and checkbox handlers copy, delete, restore or
 * re-categorise the record, and broadcasts or a restore call loadReceita again, so every reload
 * rebinds the whole screen.
 */
package cicero.minhasfinancas.activity.receita;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.TransacaoBaseActivity;
import cicero.minhasfinancas.activity.seguranca.LoginActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dialog.BottomSheetDialogUtil;
import cicero.minhasfinancas.dialog.DialogLegenda;
import cicero.minhasfinancas.dialog.receita.CategoriaSubcategoriaReceitaDialog;
import cicero.minhasfinancas.dialog.selecao.ContaReceitaDialog;
import cicero.minhasfinancas.drive.RetrieveDriveFileContentsAsyncTask;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.base.TransacaoPrincipal;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.task.TaskExcluirReceita;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.Math;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.util.finances.ContaUtil;
import cicero.minhasfinancas.util.finances.ReceitaUtilities;
import cicero.minhasfinancas.views.MfTextView;
import cicero.minhasfinancas.views.NotificationView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.pixplicity.easyprefs.library.Prefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

@SuppressLint({ "NonConstantResourceId", "DefaultLocale" })
@EActivity
public class ReceitaDetalhesActivity extends TransacaoBaseActivity {
   // Created lazily by getReceitaUtilities and then reused for the life of the activity, so it
   // keeps the reference date of the record as it was at the first call.
   private ReceitaUtilities utilities;

   // Read only while receita is still null, to load the record by id for referenceDate; once a
   // record is loaded, reloads use that record's own id and reference date.
   @Extra @InstanceState
   Long receitaId;

   // Shared between the background loaders and the UI methods; each reload replaces it with a
   // fresh copy from the database. Because it is kept in instance state, a recreated activity
   // reloads from this object rather than from receitaId.
   @Extra @InstanceState
   Receita receita;

   // May be null; onNovaReceitaClicked then falls back to the record's due date.
   @Extra
   Date referenceDate;

   // The default -1 means the screen was not opened from a notification, so there is nothing to
   // cancel.
   @Extra
   int notificationId = -1;

   // When true, the base password check is switched off and setupViews decides whether to open the
   // lock screen itself.
   @Extra
   boolean fromLogin;

   @InstanceState
   boolean pendingReload = false;

   @ViewById Toolbar toolbar;

   @ViewById AppBarLayout appBarLayout;

   @ViewById ImageView fixedIcon;

   @ViewById ImageView deletedIcon;

   @ViewById ImageView paymentIcon;

   @ViewById AutoLinkTextView observationText;

   @ViewById CollapsingToolbarLayout collapsingToolbar;

   @ViewById TextView valueText;

   @ViewById TextView categoryText;

   @ViewById TextView accountText;

   @ViewById TextView accountBalance;

   @ViewById TextView yesNoText;

   @ViewById TextView recurringText;

   @ViewById TextView descriptionText;

   @ViewById TextView flagText;

   @ViewById TextView installmentText;

   @ViewById TextView paidAmountText;

   @ViewById TextView remainingText;

   @ViewById LinearLayout installmentRow;

   @ViewById LinearLayout paidRow;

   @ViewById LinearLayout remainingRow;

   @ViewById LinearLayout effectiveRow;

   @ViewById TextView autoEffectText;

   @ViewById TextView paidText;

   @ViewById TextView statusText;

   @ViewById TextView dateText;

   @ViewById TextView effectiveDateText;

   @ViewById TextView createdDateText;

   @ViewById TextView pdfNameText;

   @ViewById MfTextView forecastText;

   @ViewById MfTextView averageText;

   @ViewById View driveLoadingView;

   @ViewById View attachmentImageContainer;

   @ViewById View attachmentPdfContainer;

   @ViewById View chartContainer;

   @ViewById View accountRow;

   @ViewById View chartProgress;

   @ViewById NotificationView partialNotification;

   @ViewById NotificationView alertNotification;

   @ViewById CircleImageView accountImage;

   @ViewById ImageView attachmentImage;

   @ViewById MaterialIconView driveIcon;

   @ViewById LineChartView chartView;

   @ViewById MfTextView chartTotalText;

   @ViewById MfTextView chartTooltipText;

   @ViewById FloatingActionButton fab;

   @ViewById ImageView statusIcon;

   @ViewById CheckBox effectiveCheckBox;

   // Raised around each programmatic setChecked on effectiveCheckBox so onEffectiveCheckChanged
   // returns at once instead of toggling the record a second time.
   boolean ignoreCheckChange = false;

   @Override
   protected String getScreenName() {
      return "ReceitaDetalhesActivity";
   }

   @Override
   protected boolean isPasswordCheckEnabled() {
      // Avoids a second lock prompt when the screen was reached from the login flow; setupViews
      // handles that case with request code 5.
      return !fromLogin;
   }

   @SuppressLint("DefaultLocale")
   @AfterViews
   void setupViews() {
      // Clears the notification that opened this screen, if any.
      if (notificationId != -1)
         NotificationManager.getInstance().cancelNotification(notificationId);

      // Request code 5 is matched in onActivityResult, which closes this screen unless the lock
      // screen returns RESULT_OK.
      if (fromLogin && shouldRequirePassword())
         LoginActivity_.intentBuilder(this).isLocked(true).startForResult(5);

      // In the dark theme both the app bar colour and the status bar colour are background_dark;
      // the receita colours are used only in the light theme.
      int primaryColor = getResources().getColor(ThemeApplication.isLightTheme() ? R.color.receitaColor : R.color.background_dark);
      int primaryColorDark = getResources().getColor(ThemeApplication.isLightTheme() ? R.color.receitaColorDark : R.color.background_dark);
      appBarLayout.setBackgroundColor(primaryColor);
      setStatusBarColor(primaryColorDark);
      collapsingToolbar.setContentScrimColor(primaryColor);

      observationText.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG);
      observationText.setHashtagModeColor(ThemeApplication.getAttrColor(this, R.attr.blueAccent));
      observationText.setSelectedStateColor(ContextCompat.getColor(this, ThemeApplication.isDarkTheme() ? R.color.blue_A200 : R.color.blue_A100));
      // Hashtags in the observation text become clickable and open the receita list filtered by
      // that tag.
      observationText.setAutoLinkOnClickListener(this::onHashtagClicked);

      // adContainer is a field of the base activity.
      adContainer = findViewById(R.id.linearADS);

      autoEffectText.setText(getString(R.string.efetivar_automaticamente_quando_vencer) + "?");
      // The title is cleared because the collapsing toolbar shows the formatted value as its title
      // once the record is bound.
      toolbar.setTitle("");
      setSupportActionBar(toolbar);

      if (getSupportActionBar() != null)
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      // Views stay empty until the background load finishes and bindReceita runs on the UI thread.
      loadReceita();
   }

   @SuppressLint("DefaultLocale")
   @UiThread
   void bindReceita() {
      // Covers a load that produced no record; loadReceita closes the screen in that case.
      if (receita == null)
         return;

      // The menu may have been built before the load ended, so it is built again for the receita.
      invalidateOptionsMenu();

      // A record excluded in this month gets no checkbox listener and has its effective row
      // hidden, so it cannot be marked as received from here.
      if (!receita.isExcluidaEsteMes()) {
         effectiveCheckBox.setOnCheckedChangeListener(this::onEffectiveCheckChanged);
      } else {
         effectiveCheckBox.setVisibility(View.GONE);
         effectiveRow.setVisibility(View.GONE);
      }

      paidText.setText(receita.isEconomiaMensal() ? R.string.sim : R.string.nao);

      // The payment icon is shown when the record is excluded this month or does not count toward
      // the total; otherwise it is hidden and the flag text reads yes.
      if (!receita.isExcluidaEsteMes() && receita.isSomarTotal()) {
         paymentIcon.setVisibility(View.GONE);
         flagText.setText(R.string.sim);
      } else {
         flagText.setText(R.string.nao);
         paymentIcon.setVisibility(View.VISIBLE);
      }

      // Setting the box from the model would otherwise fire onEffectiveCheckChanged and toggle the
      // record again.
      ignoreCheckChange = true;
      effectiveCheckBox.setChecked(receita.isEfetivada());
      ignoreCheckChange = false;

      statusIcon.setVisibility(receita.isEconomiaMensal() ? View.GONE : View.VISIBLE);

      // Attachment display has three outcomes: a readable local document is shown directly, a
      // missing local copy with a Drive id is fetched again, and anything else hides both
      // attachment containers.
      driveLoadingView.setVisibility(View.GONE);
      if (!TextUtils.isEmpty(receita.getDriveId())) {
         DocumentFile driveDocument = AttachmentsUtil.fromUriString(this, receita.getDriveId());
         // The document must exist and report both a name and a MIME type, because showAttachment
         // chooses between the PDF and image layouts from those two values.
         if (driveDocument != null && driveDocument.exists() && driveDocument.getName() != null && driveDocument.getType() != null) {
            // No Drive attachment id means the file has not been uploaded yet, so the upload icon
            // is shown; otherwise the Drive icon is shown.
            driveIcon.setIcon(TextUtils.isEmpty(receita.getDriveIdAttachment()) ? MaterialDrawableBuilder.IconValue.CLOUD_UPLOAD : MaterialDrawableBuilder.IconValue.GOOGLE_DRIVE);
            showAttachment(driveDocument);
         } else if (driveDocument != null && !TextUtils.isEmpty(receita.getDriveIdAttachment()) && UserManager.getInstance().getUser() != null) {
            // Local copy is missing, fetch it again from Drive
            driveLoadingView.setVisibility(View.VISIBLE);
            attachmentPdfContainer.setVisibility(View.GONE);
            // The fetched contents are written to this local copy, and showDriveAttachment
            // receives the resulting document, or null if the fetch fails.
            DocumentFile cachedFile = AttachmentsUtil.resolveLocalCopy(driveDocument);
            RetrieveDriveFileContentsAsyncTask task = new RetrieveDriveFileContentsAsyncTask(this, receita.getDriveIdAttachment(), cachedFile);
            task.setOnFileRetrievedListener(this::showDriveAttachment);
            task.execute();
         } else {
            attachmentImageContainer.setVisibility(View.GONE);
            attachmentPdfContainer.setVisibility(View.GONE);
         }
      } else {
         attachmentImageContainer.setVisibility(View.GONE);
         attachmentPdfContainer.setVisibility(View.GONE);
      }

      // The fixed-recurrence icon is shown only for fixed records; the same flag decides whether
      // the chart is built at the end of this method.
      if (receita.isRecorrenciaFixa())
         fixedIcon.setVisibility(View.VISIBLE);
      else
         fixedIcon.setVisibility(View.GONE);

      if (receita.isRecorrenciaParcelada()) {
         // Shown as installment number over installment count, for example "3/10".
         installmentText.setText(receita.getNumeroParcela() + "/" + receita.getNumeroParcelas());
         paidAmountText.setText(NumberUtil.formatCurrency(receita.getValorAcrescimo()) + "/" + NumberUtil.formatCurrency(receita.getValorBase()));
         remainingText.setText(NumberUtil.formatCurrency(receita.getValorTotal()));
      } else {
         // Non-installment records hide all three installment rows instead of showing empty
         // values.
         installmentRow.setVisibility(View.GONE);
         paidRow.setVisibility(View.GONE);
         remainingRow.setVisibility(View.GONE);
      }

      descriptionText.setText(receita.getRecorrenciaTexto());
      recurringText.setText(!receita.isNaoConsiderarEstatistica() ? R.string.sim : R.string.nao);

      if (receita.getConta() != null) {
         // The alert appears when the record's account is counted in totals while the record
         // itself is not.
         if (receita.getConta().isSomar() && !receita.isSomarTotal())
            alertNotification.setVisibility(View.VISIBLE);
         else
            alertNotification.setVisibility(View.GONE);

         accountBalance.setText(UIUtils.formatDescription(receita.getConta().getDescricao()));
         accountImage.setVisibility(View.VISIBLE);
         accountImage.setImageResource(receita.getConta().getImagem().getIconRes());
         accountRow.setOnClickListener(this::onAccountClicked);
      } else if (receita.isEfetivada()) {
         accountBalance.setText(R.string.desconhecida);
         accountImage.setVisibility(View.GONE);
      } else {
         accountBalance.setText(R.string.conta_definida_efetivacao);
         accountImage.setVisibility(View.GONE);
      }

      yesNoText.setText(!receita.isEfetivarAutomaticamente() ? R.string.nao : R.string.sim);
      dateText.setText(DateUtils.formatDate(receita.getDataLancamento()));
      createdDateText.setText(DateUtils.dateFormat.format(receita.getDataVencimento()));

      // Status precedence: excluded this month first, then effective, then overdue, then due soon,
      // then plain pending. Only the effective state shows the effective-date row.
      if (receita.isExcluidaEsteMes()) {
         effectiveRow.setVisibility(View.GONE);
         statusText.setTextColor(ThemeApplication.getAttrColor(this, R.attr.despesasColorAccent));
         statusText.setText(R.string.excluido_este_mes);
      } else if (receita.isEfetivada()) {
         statusText.setTextColor(ThemeApplication.getAttrColor(this, R.attr.receitasColorAccent));
         statusText.setText(R.string.efetivada);

         effectiveRow.setVisibility(View.VISIBLE);

         // An effective record with no stored effective date shows the unknown label instead of a
         // date.
         if (receita.getDataEfetivacao() != null)
            effectiveDateText.setText(DateUtils.dateFormat.format(receita.getDataEfetivacao()));
         else
            effectiveDateText.setText(R.string.desconhecida);
      } else {
         effectiveRow.setVisibility(View.GONE);
         if (receita.isVencida()) {
            statusText.setTextColor(ThemeApplication.getAttrColor(this, R.attr.despesasColor));
            statusText.setText(R.string.status_atrasado);
         } else if (receita.isProximo()) {
            statusText.setTextColor(ThemeApplication.isLightTheme() ? ContextCompat.getColor(this, R.color.laranja) : ThemeApplication.getAttrColor(this, R.attr.transferenciasColorAccent));
            statusText.setText(getString(R.string.proximo_vencimento));
         } else {
            statusText.setTextColor(ThemeApplication.getAttrColor(this, R.attr.primaryTextColor));
            statusText.setText(getString(R.string.tipo_pendente));
         }
      }

      // The collapsing toolbar title carries the amount, and valueText carries the description;
      // tapping the description opens its edit dialog.
      collapsingToolbar.setTitle(NumberUtil.formatCurrency(receita.getValor()));
      valueText.setText(UIUtils.formatDescription(receita.getDescricao()));
      valueText.setOnClickListener(this::onValueClicked);

      // categoryText shows the category and accountText shows the subcategory, despite its name; a
      // long press on either opens the category change dialog.
      categoryText.setOnClickListener(this::onSubcategoryClicked);
      categoryText.setOnLongClickListener(this::onSubcategoryLongClicked);
      accountText.setOnClickListener(this::onCategoryClicked);
      accountText.setOnLongClickListener(this::onCategoryLongClicked);
      updateCategoryViews();

      // Runs in the background and ends in showPartialAmount, which also writes the observation
      // text.
      loadPartialAmount();

      // The progress view stays visible until showChart hides it.
      if (receita.isRecorrenciaFixa()) {
         chartContainer.setVisibility(View.VISIBLE);
         chartProgress.setVisibility(View.VISIBLE);
         loadChartData();
      } else {
         chartContainer.setVisibility(View.GONE);
      }
   }

   // Runs on a worker thread and may be called again by broadcasts and by the restore menu item.
   // Any exception is only recorded, so the screen keeps whatever it showed before. The DAO is
   // disposed in finally on every path.
   @Background
   void loadReceita() {
      Receitas dal = new Receitas();
      try {
         // The first load goes by receitaId and referenceDate; later loads reuse the id and
         // reference date of the record already held.
         if (receita == null) {
            if (receitaId != null)
               receita = dal.buscarComTotais(receitaId, referenceDate, true);
         } else {
            receita = dal.buscarComTotais(receita.getId(), receita.getDataReferencia(), true);
         }

         // No record found, or no id given at all: show the error on the UI thread and close the
         // screen.
         if (receita == null) {
            showLoadError();
            finish();
         } else {
            bindReceita();
         }
      } catch (Exception e) {
         FirebaseCrashlytics.getInstance().recordException(e);
      } finally {
         dal.dispose();
      }
   }

   @UiThread
   void showLoadError() {
      Toast.makeText(this, R.string.nao_foi_possivel_carregar_registro, Toast.LENGTH_SHORT).show();
   }

   @Click
   void onNovaReceitaClicked() {
      // The new record is seeded from this one with the first day of the reference month, for
      // example a reference date on the 17th becomes the 1st of that month.
      Date dataFixoCorrente = referenceDate != null ? referenceDate : receita.getDataVencimento();
      NovaReceitaActivity_.intentBuilder(this)
            .receita(receita)
            .dataFixoCorrente(DateUtils.toLocalDate(dataFixoCorrente).withDayOfMonth(1))
            .start();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Closes the screen when the lock screen started in setupViews returns anything other than
      // RESULT_OK.
      if (requestCode == 5 && resultCode != RESULT_OK)
         finish();
   }

   @Override
   @SuppressLint("RestrictedApi")
   public boolean onCreateOptionsMenu(Menu menu) {
      // Called once before the record loads and again after each invalidateOptionsMenu in
      // bindReceita; while receita is null the items keep their defaults from the menu resource.
      getMenuInflater().inflate(R.menu.act_detalhes_receita, menu);

      if (receita != null) {
         fab.setVisibility(receita.isExcluidaEsteMes() ? View.GONE : View.VISIBLE);
         // Restore is offered when the record is excluded this month or excluded in the month of
         // its due date.
         menu.findItem(R.id.restaurar).setVisible(receita.isExcluidaEsteMes() || receita.isExcluidaNoMes(receita.getDataVencimentoDT().toDate()));
         menu.findItem(R.id.alterar_valor).setEnabled(!receita.isExcluidaEsteMes());
         menu.findItem(R.id.ver_parcelas).setVisible(receita.isRecorrenciaParcelada());
         menu.findItem(R.id.receber_parcial).setVisible(!receita.isExcluidaEsteMes() && !receita.isEfetivada());
         // The partial-receipt item is shown for pending, non-excluded records, but disabled when
         // the record already came from a partial receipt.
         menu.findItem(R.id.receber_parcial).setEnabled(receita.getIdOriginouParcial() == null);
      }

      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      // Saves a standalone copy, installment 1 of 0, due today and launched on the same day; an
      // effective copy also takes that day as its effective date. The original record is not
      // changed, and the item then falls through to the super call.
      if (itemId == R.id.mudar_hoje) {
         Receitas r = new Receitas();
         Receita copia = (Receita) receita.copiar();
         copia.setNumeroParcela(1);
         copia.setNumeroParcelas(0);
         copia.setDataVencimento(LocalDate.now().toDate());
         copia.setDataLancamento(copia.getDataVencimento());
         if (copia.isEfetivada())
            copia.setDataEfetivacao(copia.getDataLancamento());
         r.salvar(copia);
         r.dispose();
      } else if (itemId == R.id.excluir) {
         confirmDelete();
         return true;
      } else if (itemId == R.id.ver_parcelas) {
         // Lists every receita that shares this record's origin id, which is how the installments
         // of the same series are found.
         FiltroReceita filtro = new FiltroReceita();
         filtro.setIdOrigem(receita.getIdOrigem());
         ReceitasActivity_.createIntent(this).filtro(filtro).start();
      } else if (itemId == R.id.alterar_valor) {
         ReceitaUtilities.editReceitaValue(this, receita.getDataVencimentoDT(), receita);
         return true;
      } else if (itemId == R.id.manter_atual) {
         Receitas r = new Receitas();
         Receita copia = (Receita) receita.copiar();
         copia.setDataLancamento(LocalDateTime.now().toDate());
         copia.setNumeroParcela(1);
         copia.setNumeroParcelas(0);
         r.salvar(copia);
         r.dispose();
      } else if (itemId == R.id.restaurar) {
         // Updates the record's state for its due month and then reloads, so the screen and menu
         // reflect the restored state.
         ReceitaUtilities.refreshReceitaState(receita, receita.getDataVencimentoDT());
         loadReceita();
         return true;
      } else if (itemId == R.id.legenda) {
         DialogLegenda.newInstance().show(getSupportFragmentManager(), "legenda");
         return true;
      } else if (itemId == R.id.receber_parcial) {
         // Uses the cached ReceitaUtilities, which needs receita to be loaded.
         getReceitaUtilities().showRecebimentoParcialDialog(receita);
      } else if (itemId == R.id.selecionar_data) {
         // The picker opens on today; Joda months run 1 to 12 while DatePickerDialog months run 0
         // to 11, hence the minus one.
         LocalDate now = LocalDate.now();
         new DatePickerDialog(this,
               this::onDateSet,
               now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth()).show();
      }

      return super.onOptionsItemSelected(item);
   }

   private void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
      // Converts the picker's 0-based month back, for example 0 becomes month 1.
      LocalDate date = new LocalDate(year, monthOfYear + 1, dayOfMonth);
      Receitas r = new Receitas();
      Receita copia = (Receita) receita.copiar();

      // The copy becomes a standalone record due on the chosen date and launched now; an effective
      // copy takes the launch time as its effective date.
      copia.setNumeroParcela(1);
      copia.setNumeroParcelas(0);
      copia.setDataVencimento(date.toDate());
      copia.setDataLancamento(LocalDateTime.now().toDate());
      if (copia.isEfetivada())
         copia.setDataEfetivacao(copia.getDataLancamento());

      r.salvar(copia);
      r.dispose();
   }

   @Override
   protected void onBroadcastReceived(Intent intent) {
      super.onBroadcastReceived(intent);

      // Any broadcast other than a deletion, including one with no action, reloads the record; a
      // deletion is skipped because the screen is closing or the record is gone.
      if (intent.getAction() == null || !intent.getAction().equals("BROADCAST_TRANSACAO_EXCLUIDA"))
         loadReceita();
   }

   private void confirmDelete() {
      if (receita == null)
         return;

      // Installment and fixed records offer a bottom-sheet menu of deletion scopes; any other
      // record goes straight to the confirmation dialog.
      if (receita.isRecorrenciaParcelada()) {
         BottomSheetDialogUtil.showMenu(this, R.menu.excluir_transacao_parcelada, this::handleDeleteInstallmentMenu);
      } else if (receita.isRecorrenciaFixa()) {
         BottomSheetDialogUtil.showMenu(this, R.menu.excluir_transacao_fixa, this::handleDeleteMenu);
      } else {
         deleteReceita(receita, false, false);
      }
   }

   private void handleDeleteInstallmentMenu(MenuItem item) {
      int itemId = item.getItemId();
      // Maps the installment menu to the codes of deleteWithOption: 1 deletes only this
      // installment, 0 this and the following ones, and 2 all of them.
      if (itemId == R.id.excluir_atual) {
         deleteWithOption(receita, 1);
      } else if (itemId == R.id.excluir_atual_proximas) {
         deleteWithOption(receita, 0);
      } else if (itemId == R.id.excluir_todas) {
         deleteWithOption(receita, 2);
      }
   }

   private void handleDeleteMenu(MenuItem item) {
      int itemId = item.getItemId();
      if (itemId == R.id.excluir_definitivamente) {
         deleteReceita(receita, false, false);
      } else if (itemId == R.id.excluir_mes_atual) {
         deleteReceita(receita, true, false);
      } else if (itemId == R.id.excluir_a_partir_mes_atual) {
         // Deleting from the current month onward is refused with an alert when the record is due
         // in an earlier month. For example, a record due in March viewed in May gets the alert,
         // while one due in May is archived.
         if (receita.getDataVencimentoDT().withDayOfMonth(1).isBefore(LocalDate.now().withDayOfMonth(1))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.atencao);
            builder.setMessage(R.string.alerta_opcao_excluir_a_partir_mes_atual);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
         } else {
            deleteReceita(receita, false, true);
         }
      }
   }

   private void deleteReceita(Receita receita, boolean isCurrentMonthOnly, boolean isFromCurrentMonth) {
      // Exactly one flag is passed as true by the callers: current month only maps to
      // APENAS_NO_MES, and from current month maps to ARQUIVAR. Both false asks for confirmation
      // and then deletes with UNICA.
      if (isCurrentMonthOnly || isFromCurrentMonth) {
         try {
            OperacaoExcluir mode = isCurrentMonthOnly ? OperacaoExcluir.APENAS_NO_MES : OperacaoExcluir.ARQUIVAR;
            deleteWithMode(receita, mode);
         } catch (Exception e) {
            cicero.minhasfinancas.dialog.base.AlertDialog.show(this, getString(R.string.error), e.getMessage());
         }
      } else {
         AlertDialog.Builder b = new AlertDialog.Builder(this);
         b.setTitle(R.string.excluir_receita_question);
         b.setMessage(R.string.saldo_recalcular_info);
         b.setPositiveButton(R.string.excluir, (dialog, which) -> deleteSingleConfirmed(receita, dialog, which));
         b.setNegativeButton(R.string.btn_cancel, null);
         b.show();
      }
   }

   private void deleteSingleConfirmed(Receita receita, DialogInterface dialog, int whichButton) {
      try {
         // Runs from the dialog's positive button; a failure is both recorded and shown to the
         // user.
         deleteWithMode(receita, OperacaoExcluir.UNICA);
      } catch (Exception e) {
         FirebaseCrashlytics.getInstance().recordException(e);
         cicero.minhasfinancas.dialog.base.AlertDialog.show(this, getString(R.string.error), e.getMessage());
      }
   }

   private void deleteWithOption(Receita t, int which) {
      try {
         // Any code other than 0, 1 or 2 deletes nothing.
         switch (which) {
            case 0:
               deleteWithMode(t, OperacaoExcluir.ATUAL_PROXIMAS);
               break;
            case 1:
               deleteWithMode(t, OperacaoExcluir.APENAS_INFORMADA);
               break;
            case 2:
               deleteWithMode(t, OperacaoExcluir.TODAS);
               break;
         }
      } catch (Exception e) {
         cicero.minhasfinancas.dialog.base.AlertDialog.show(this, getString(R.string.error), e.getMessage());
         FirebaseCrashlytics.getInstance().recordException(e);
      }
   }

   public void deleteWithMode(Receita receita, OperacaoExcluir option) {
      // ARQUIVAR is handled right here by reverting the record from its due month onward, with no
      // progress dialog and no task, and the screen then closes.
      if (option == OperacaoExcluir.ARQUIVAR) {
         LocalDate currentMonth = receita.getDataVencimentoDT().withDayOfMonth(1);
         ReceitaUtilities.revertReceitaMonth(receita, currentMonth);
         finish();
         return;
      }

      // The other modes run TaskExcluirReceita under the tag "resultExcluirReceita", and
      // onDeleteResult hides the progress dialog when the task reports back.
      UIUtils.showProgress(this, getString(R.string.excluindo) + "...");
      TaskExcluirReceita task = new TaskExcluirReceita(receita, option);
      task.setListener(this::onDeleteResult);
      net.vrallev.android.task.TaskExecutor.getInstance().execute(task, this, "resultExcluirReceita");
   }

   private void onDeleteResult(Exception e) {
      // A null exception means success, shown as a toast before the screen closes; otherwise the
      // dialog shows the error message and the screen stays open.
      UIUtils.hideProgress();

      if (e == null) {
         Toast.makeText(this, getString(R.string.receita) + " " + getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT).show();
         // Stops broadcast-driven reloads before the screen closes.
         unregisterBroadcastReceiver();
         finish();
      } else
         cicero.minhasfinancas.dialog.base.AlertDialog.show(this, getString(R.string.error), e.getMessage());
   }

   private void onValueClicked(View view) {
      // Builds a fresh ReceitaUtilities bound to the record's reference date instead of using the
      // cached one.
      new ReceitaUtilities(receita.getDataReferenciaDT(), getSupportFragmentManager(), this).showEditarDescricaoDialog(receita);
   }

   private void onEffectiveCheckChanged(CompoundButton buttonView, boolean isChecked) {
      if (ignoreCheckChange)
         return;

      // The box can be tapped before the background load finishes; the record is then loaded
      // synchronously on the UI thread by id, and the screen closes if that also fails.
      if (receita == null) {
         if (receitaId != null) {
            Receitas r = new Receitas();
            receita = r.buscarPorId(receitaId, referenceDate);
            r.dispose();
         }

         if (receita == null) {
            Toast.makeText(this, R.string.nao_foi_possivel_carregar_registro, Toast.LENGTH_SHORT).show();
            finish();
            return;
         }
      }

      // The box is unchecked again for overdue records, and for pending ones when the manual
      // payment date preference is on, so the visible state waits for the outcome of
      // toggleReceitaEfetivacao.
      if (receita.isVencida() || (!receita.isEfetivada() && Prefs.getBoolean("CHK_DT_PAGAMENTO_MANUAL_RECEITAS", false))) {
         ignoreCheckChange = true;
         effectiveCheckBox.setChecked(false);
         ignoreCheckChange = false;
      }

      new ReceitaUtilities(
            DateUtils.toLocalDate(referenceDate),
            getSupportFragmentManager(),
            this
      ).toggleReceitaEfetivacao(receita, false, false);
   }

   private void onCategoriesChanged(CategoriaReceita categoria, SubcategoriaReceita subcategoria) {
      // Only the in-memory record is changed here before the chips are redrawn and the change is
      // broadcast, and that broadcast reaches onBroadcastReceived.
      receita.setCategoria(categoria);
      receita.setSubcategoria(subcategoria);
      updateCategoryViews();
      BroadcastManager.getInstance().notifyTransacaoAlterada(receita);
   }

   private void showChangeCategoryDialog() {
      // Ignored until the record has loaded.
      if (receita == null)
         return;

      CategoriaSubcategoriaReceitaDialog dialog = CategoriaSubcategoriaReceitaDialog.newInstance(receita);
      dialog.setCategoriaSubcategoriaChangedListener(this::onCategoriesChanged);
      dialog.showFragment(getSupportFragmentManager(), "change_cats");
   }

   private void updateCategoryViews() {
      if (receita == null)
         return;

      // Three chip styles: the inverted preference fills the chip with the colour, the dark theme
      // uses a 7% alpha fill with coloured text, and the light theme uses a 1 px coloured stroke
      // with the colour lightened by 0.9 as the fill.
      boolean invertCores = Prefs.getBoolean("INVERTER_MARCACAO_CATEGORIAS", false);

      // setPadding takes raw pixels, so these paddings and the corner radius of 28 below do not
      // scale with screen density.
      int xPadding = 20;
      int yPadding = 6;
      categoryText.setPadding(xPadding, yPadding, xPadding, yPadding);

      if (receita.getCategoria() != null) {
         categoryText.setText(receita.getCategoria().getNome());
         categoryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

         GradientDrawable backgroundShape = new GradientDrawable();
         backgroundShape.setShape(GradientDrawable.RECTANGLE);
         backgroundShape.setCornerRadius(28);

         if (invertCores) {
            backgroundShape.setColor(receita.getCategoria().getCor());
            categoryText.setTextColor(receita.getCategoria().getCorResource());
         } else {
            if (ThemeApplication.isDarkTheme()) {
               backgroundShape.setColor(ColorUtil.withAlpha(receita.getCategoria().getCor(), 0.07f));
               categoryText.setTextColor(receita.getCategoria().getCor());
            } else {
               backgroundShape.setStroke(1, receita.getCategoria().getCor());
               backgroundShape.setColor(ColorUtil.lighten(receita.getCategoria().getCor(), 0.9f));
               categoryText.setTextColor(receita.getCategoria().getCor());
            }
         }

         ViewCompat.setBackground(categoryText, backgroundShape);
      } else {
         // A record with no category is drawn as the "outros" chip in grey_600; with the inverted
         // style its text is white.
         categoryText.setText(R.string.outros);
         categoryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
         // Without a category the chip takes the grey of the "outros" category.
         int cor = UIUtils.getColor(R.color.grey_600);

         GradientDrawable backgroundShape = new GradientDrawable();
         backgroundShape.setShape(GradientDrawable.RECTANGLE);
         backgroundShape.setCornerRadius(28);
         if (invertCores) {
            backgroundShape.setColor(cor);
            categoryText.setTextColor(UIUtils.getColor(R.color.branco));
         } else if (ThemeApplication.isDarkTheme()) {
            backgroundShape.setColor(ColorUtil.withAlpha(cor, 0.07f));
            categoryText.setTextColor(cor);
         } else {
            backgroundShape.setStroke(1, cor);
            backgroundShape.setColor(ColorUtil.lighten(cor, 0.9f));
            categoryText.setTextColor(cor);
         }

         ViewCompat.setBackground(categoryText, backgroundShape);
      }

      accountText.setVisibility(View.VISIBLE);
      accountText.setPadding(xPadding, yPadding, xPadding, yPadding);
      // Without a subcategory the chip reads unknown and keeps a plain rounded shape with no
      // colour or stroke set.
      accountText.setText(receita.getSubcategoria() != null ? receita.getSubcategoria().getNome() : getString(R.string.desconhecida));
      accountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

      GradientDrawable backgroundShape = new GradientDrawable();
      backgroundShape.setShape(GradientDrawable.RECTANGLE);
      backgroundShape.setCornerRadius(28);

      if (receita.getSubcategoria() != null) {
         if (invertCores) {
            backgroundShape.setColor(receita.getSubcategoria().getCor());
            accountText.setTextColor(receita.getSubcategoria().getCorResource());
         } else {
            if (ThemeApplication.isDarkTheme()) {
               backgroundShape.setColor(ColorUtil.withAlpha(receita.getSubcategoria().getCor(), 0.07f));
               accountText.setTextColor(receita.getSubcategoria().getCor());
            } else {
               backgroundShape.setStroke(1, receita.getSubcategoria().getCor());
               backgroundShape.setColor(ColorUtil.lighten(receita.getSubcategoria().getCor(), 0.9f));
               accountText.setTextColor(receita.getSubcategoria().getCor());
            }
         }
      }

      ViewCompat.setBackground(accountText, backgroundShape);
   }

   private void onCategoryClicked(View view) {
      // The options sheet carries both category and subcategory; its item id 1 opens the list for
      // both, and id 2 opens the change dialog.
      ReceitaUtilities.showReceitaOptionsSheet(this, receita, receita.getCategoria(), receita.getSubcategoria(), this::handleCategoryMenu, true);
   }

   private boolean onCategoryLongClicked(View view) {
      showChangeCategoryDialog();
      return true;
   }

   private void handleCategoryMenu(MenuItem menuItem) {
      switch (menuItem.getItemId()) {
         case 1:
            // Lists receitas of the same category and subcategory, starting at this record's due
            // date.
            ReceitasActivity_.createIntent(this)
                  .categoria(receita.getCategoria())
                  .subcategoria(receita.getSubcategoria())
                  .dataReferencia(receita.getDataVencimento())
                  .start();
            break;
         case 2:
            showChangeCategoryDialog();
            break;
      }
   }

   private void onSubcategoryClicked(View view) {
      // The subcategory is passed as null, so id 1 lists by category only.
      ReceitaUtilities.showReceitaOptionsSheet(this, receita, receita.getCategoria(), null, this::handleSubcategoryMenu, true);
   }

   private boolean onSubcategoryLongClicked(View view) {
      showChangeCategoryDialog();
      return true;
   }

   private void handleSubcategoryMenu(MenuItem menuItem) {
      switch (menuItem.getItemId()) {
         case 1:
            ReceitasActivity_.createIntent(this)
                  .categoria(receita.getCategoria())
                  .dataReferencia(receita.getDataVencimento())
                  .start();
            break;
         case 2:
            showChangeCategoryDialog();
            break;
      }
   }

   private void showAttachment(DocumentFile driveDocument) {
      // Can be called from the Drive task callback after the activity has been destroyed, when its
      // views and Glide must no longer be used.
      if (isDestroyed())
         return;

      if (driveDocument == null || driveDocument.getName() == null || driveDocument.getType() == null) {
         attachmentImageContainer.setVisibility(View.GONE);
         attachmentPdfContainer.setVisibility(View.GONE);
      } else if (driveDocument.getName().toLowerCase().endsWith("pdf") || driveDocument.getType().contains("pdf")) {
         pdfNameText.setText(driveDocument.getName());

         attachmentPdfContainer.setVisibility(View.VISIBLE);
         attachmentImageContainer.setVisibility(View.GONE);

         attachmentPdfContainer.setOnClickListener(view -> openPdf(driveDocument, view));
      } else {
         attachmentImageContainer.setVisibility(View.VISIBLE);
         attachmentPdfContainer.setVisibility(View.GONE);

         Glide.with(this)
               .load(driveDocument.getUri())
               .into(attachmentImage);

         attachmentImage.setOnClickListener(view -> openImage(driveDocument, view));
      }
   }

   private void saveAttachmentPath(DocumentFile driveDocument) {
      // Runs on the plain thread started in showDriveAttachment, so the database write stays off
      // the UI thread. It stores the document URI as a string in the file name field and saves the
      // record.
      Receitas dal = new Receitas();
      try {
         receita.setFileName(driveDocument.getUri().toString());
         dal.atualizar(receita);
      } catch (Exception e) {
         FirebaseCrashlytics.getInstance().recordException(e);
      } finally {
         dal.dispose();
      }
   }

   private void showDriveAttachment(DocumentFile driveDocument) {
      // The Drive icon is hidden first and shown again only if a document came back.
      driveLoadingView.setVisibility(View.GONE);
      driveIcon.setVisibility(View.GONE);

      if (driveDocument != null) {
         driveIcon.setVisibility(View.VISIBLE);
         driveIcon.setIcon(MaterialDrawableBuilder.IconValue.GOOGLE_DRIVE);

         showAttachment(driveDocument);

         // The path is saved only when the stored Drive id does not parse as a document URI.
         if (!DocumentFile.isDocumentUri(this, Uri.parse(receita.getDriveId())))
            new Thread(() -> saveAttachmentPath(driveDocument)).start();
      } else {
         attachmentImageContainer.setVisibility(View.GONE);
         attachmentPdfContainer.setVisibility(View.GONE);
      }
   }

   @Override
   protected int getDarkThemeRes() {
      return R.style.AppTheme_NoActionBar_Receitas_Dark;
   }

   @Override
   protected int getThemeRes() {
      return R.style.AppTheme_NoActionBar_Receitas;
   }

   private void openImage(DocumentFile driveDocument, View view) {
      // Images and PDFs are opened the same way; the view argument exists only to match the click
      // listener signature.
      IntentUtils.openDocumentFile(this, driveDocument);
   }

   private void openPdf(DocumentFile driveDocument, View view) {
      IntentUtils.openDocumentFile(this, driveDocument);
   }

   private void onAccountClicked(View view) {
      // The account sheet's item id 1 opens the change-account dialog and id 3 lists receitas of
      // this account from the due date; other ids do nothing.
      ContaUtil.showContaSheet(this, receita.getConta(), receita.getDataVencimentoDT(), this::handleAccountMenu);
   }

   private void handleAccountMenu(MenuItem menuItem) {
      switch (menuItem.getItemId()) {
         case 1:
            ContaReceitaDialog.newInstance(receita, null).show(getSupportFragmentManager(), "alterar_conta");
            break;
         case 3:
            ReceitasActivity_.createIntent(this)
                  .conta(receita.getConta())
                  .dataReferencia(receita.getDataVencimento())
                  .start();
            break;
      }
   }

   @Background
   void loadPartialAmount() {
      // The sum starts with this record's own value, and sumPreviousInstallments adds each
      // ancestor in the partial chain.
      Receitas r = new Receitas();
      try {
         double partialAmount = sumPreviousInstallments(receita, r, receita.getValor());
         showPartialAmount(partialAmount);
      } catch (Exception e) {
         FirebaseCrashlytics.getInstance().recordException(e);
      } finally {
         r.dispose();
      }
   }

   // Walks back through the receitas this partial one originated from, adding up their values
   @WorkerThread
   private double sumPreviousInstallments(final Receita receita, Receitas dal, double partialAmount) {
      // Recursion ends at the first record with no origin id, or when a parent is not found (pai
      // is null). For example, a record of 100 whose parent is 50 and grandparent 30 yields 180.
      // The end of the chain also posts showPartialAmount, and loadPartialAmount posts it again
      // with the same amount.
      if (receita == null || receita.getIdOriginouParcial() == null) {
         showPartialAmount(partialAmount);
         return partialAmount;
      }

      // The parent is looked up for the first day of the month in which it was due when the split
      // happened.
      Receita pai = dal.buscarPorId(receita.getIdOriginouParcial(), DateUtils.toLocalDate(receita.getVencimentoOriginouParcial()).dayOfMonth().withMinimumValue().toDate());
      return sumPreviousInstallments(pai, dal, pai != null ? partialAmount + pai.getValor() : partialAmount);
   }

   @SuppressLint("SetTextI18n")
   @UiThread
   void showPartialAmount(double partialAmount) {
      // Besides the partial-amount notice, this method writes the observation text, so it runs
      // after every load.
      if (receita == null)
         return;

      String text;

      // A record with an exclusion date gets its observation, or an empty line, followed by the
      // month it is excluded from, formatted like "MMM/yyyy" and upper-cased.
      if (receita.hasDataExclusao()) {
         deletedIcon.setVisibility(View.VISIBLE);
         text = (TextUtils.isEmpty(receita.getObs()) ? "" : receita.getObs()) + "\n";
         text += getString(R.string.excluido_a_partir_de) + "  " + new SimpleDateFormat("MMM/yyyy").format(receita.getDataProximoMesExclusao()).toUpperCase();
      } else {
         deletedIcon.setVisibility(View.GONE);
         text = TextUtils.isEmpty(receita.getObs()) ? getString(R.string.rec_nenhuma) : receita.getObs();
      }

      // The partial notice needs both a positive sum and an origin id, so a record that was never
      // split shows nothing.
      if (partialAmount > 0 && receita.getIdOriginouParcial() != null) {
         partialNotification.setVisibility(View.VISIBLE);
         partialNotification.setTextNotification(getString(R.string.info_receita_parcial, NumberUtil.formatCurrency(partialAmount)));
      } else {
         partialNotification.setVisibility(View.GONE);
      }

      observationText.setAutoLinkText(text);
   }

   // Loads the values of this receita over six months, ending with the previous month
   @Background
   void loadChartData() {
      // The six months are fetched in six repeated blocks. For each month, the value of the record
      // in that month is read, with 0 when nothing is found, and the value is added to the total,
      // becomes one labelled point and is kept for the average when positive. highest tracks the
      // largest value for the viewport.
      List<AxisValue> axisValues = new ArrayList<>();
      List<PointValue> pointValues = new ArrayList<>();
      // Goes back six months from the current one. For example, in August the first month is
      // February and the points run February to July.
      LocalDate mesInicial = LocalDate.now().minusMonths(1).withDayOfMonth(1).minusMonths(5);
      Receitas dal = new Receitas();
      double total = 0;
      double highest = 0;

      List<Double> listInstallments = new java.util.ArrayList<>();

      TransacaoPrincipal result = dal.buscarPorId(receita.getId(), mesInicial.toDate());
      double val = result != null ? result.getValorPrincipal() : 0;
      if (val > 0)
         listInstallments.add(val);
      total += val;
      axisValues.add(new AxisValue(0).setLabel(DateUtils.formatMonthAbbrev(mesInicial)));
      pointValues.add(new PointValue(0, (float) val));

      // The first month seeds the maximum; each later block raises it when its value is higher.
      highest = val;

      mesInicial = mesInicial.plusMonths(1);
      result = dal.buscarPorId(receita.getId(), mesInicial.toDate());
      val = result != null ? result.getValorPrincipal() : 0;
      if (val > 0)
         listInstallments.add(val);
      total += val;
      axisValues.add(new AxisValue(1).setLabel(DateUtils.formatMonthAbbrev(mesInicial)));
      pointValues.add(new PointValue(1, (float) val));

      if (val > highest)
         highest = val;

      mesInicial = mesInicial.plusMonths(1);
      result = dal.buscarPorId(receita.getId(), mesInicial.toDate());
      val = result != null ? result.getValorPrincipal() : 0;
      if (val > 0)
         listInstallments.add(val);
      total += val;
      axisValues.add(new AxisValue(2).setLabel(DateUtils.formatMonthAbbrev(mesInicial)));
      pointValues.add(new PointValue(2, (float) val));

      if (val > highest)
         highest = val;

      mesInicial = mesInicial.plusMonths(1);
      result = dal.buscarPorId(receita.getId(), mesInicial.toDate());
      val = result != null ? result.getValorPrincipal() : 0;
      if (val > 0)
         listInstallments.add(val);
      total += val;
      axisValues.add(new AxisValue(3).setLabel(DateUtils.formatMonthAbbrev(mesInicial)));
      pointValues.add(new PointValue(3, (float) val));

      if (val > highest)
         highest = val;

      mesInicial = mesInicial.plusMonths(1);
      result = dal.buscarPorId(receita.getId(), mesInicial.toDate());
      val = result != null ? result.getValorPrincipal() : 0;
      if (val > 0)
         listInstallments.add(val);
      total += val;
      axisValues.add(new AxisValue(4).setLabel(DateUtils.formatMonthAbbrev(mesInicial)));
      pointValues.add(new PointValue(4, (float) val));

      if (val > highest)
         highest = val;

      mesInicial = mesInicial.plusMonths(1);
      result = dal.buscarPorId(receita.getId(), mesInicial.toDate());
      val = result != null ? result.getValorPrincipal() : 0;
      if (val > 0)
         listInstallments.add(val);
      total += val;
      axisValues.add(new AxisValue(5).setLabel(DateUtils.formatMonthAbbrev(mesInicial)));
      pointValues.add(new PointValue(5, (float) val));

      if (val > highest)
         highest = val;

      dal.dispose();
      double avgTotal = 0;
      // The current record's main value joins the average only once it is effective and positive;
      // it is not plotted.
      if (receita.isEfetivada() && receita.getValorPrincipal() > 0)
         listInstallments.add(receita.getValorPrincipal());

      // Outliers are removed before averaging, so the average can differ from the chart's total
      // divided by six.
      listInstallments = Math.removeOutliers(listInstallments);

      for (Double valor : listInstallments)
         avgTotal += valor;

      // The average is truncated to a whole amount; for example 100 and 101 give 201 / 2 = 100.5,
      // which becomes 100. With no positive values it stays 0.
      if (!listInstallments.isEmpty())
         avgTotal = (int) (avgTotal / listInstallments.size());

      List<Line> lines = new ArrayList<>();
      // One straight, filled line whose labels appear only for the selected point, coloured with
      // the receita accent.
      Line line = new Line(pointValues);
      line.setColor(ThemeApplication.getAttrColor(this, R.attr.receitasColorAccent));
      line.setCubic(false);
      line.setFilled(true);
      line.setPointRadius(3);
      line.setHasLines(true);
      line.setStrokeWidth(2);
      line.setHasLabelsOnlyForSelected(true);
      lines.add(line);

      Typeface typeface = FontUtils.getRegularFont(this);
      int axisColor = ThemeApplication.getAttrColor(this, R.attr.sheetDivider);

      // X labels are the abbreviated month names gathered above, tilted to fit; both axes use the
      // regular app font and divider colour.
      Axis axisX = new Axis();
      axisX.setHasTiltedLabels(true);
      axisX.setValues(axisValues);
      axisX.setTextSize(11);
      axisX.setTypeface(typeface);
      axisX.setTextColor(axisColor);
      axisX.setLineColor(axisColor);

      Axis axisY = new Axis();
      axisY.setMaxLabelChars(5);
      axisY.setTextSize(11);
      axisY.setTypeface(typeface);
      axisY.setLineColor(axisColor);
      axisY.setTextColor(axisColor);

      LineChartData data = new LineChartData(lines);
      data.setValueLabelTypeface(typeface);
      data.setAxisXBottom(axisX);
      data.setAxisYLeft(axisY);
      data.setBaseValue(Float.NEGATIVE_INFINITY);

      // The final copies are handed to the UI-thread method together with the total and the
      // prepared chart data.
      double finalAvgTotal = avgTotal;
      double finalHighest = highest;
      showChart(total, finalHighest, data, finalAvgTotal);
   }

   @SuppressLint("SetTextI18n")
   @UiThread
   void showChart(double total, double highest, LineChartData data, double avgTotal) {
      // The average label and forecast label are filled only when a record is held; an effective
      // record forecasts the month after its due date.
      if (receita != null) {
         averageText.setText(NumberUtil.formatCurrency(avgTotal));
         if (receita.isEfetivada()) {
            forecastText.setText(getString(R.string.previsto) + " " + DateUtils.formatMonthLabel(receita.getDataVencimentoDT().plusMonths(1)));
         } else {
            forecastText.setText(R.string.previsto_este_mes);
         }
      }

      // The first time, the view does not yet hold six points, so the new data is installed
      // directly. Later calls keep the existing points and animate each one to the new Y value at
      // the same index, which requires both lines to have exactly six points.
      if (chartView.getLineChartData().getLines().get(0).getValues().size() != 6) {
         chartView.setValueSelectionEnabled(true);
         chartView.setZoomEnabled(false);
         chartView.setLineChartData(data);
         setChartViewport(highest);
      } else {
         LineChartData currentData = chartView.getLineChartData();
         Line currentLine = currentData.getLines().get(0);
         currentData.setAxisXBottom(data.getAxisXBottom());
         int count = 0;
         for (PointValue p : currentLine.getValues()) {
            p.setTarget(p.getX(), data.getLines().get(0).getValues().get(count).getY());
            count++;
         }

         setChartViewport(highest);
         chartView.startDataAnimation();
      }

      // A selected point is compared with the point before it to phrase the tooltip; the first
      // point only states its own amount, or that nothing was received.
      chartView.setOnValueTouchListener(new LineChartOnValueSelectListener() {
         @Override
         public void onValueSelected(int lineIndex, int pointIndex, PointValue pointValue) {
            chartTooltipText.setVisibility(View.VISIBLE);

            if (pointIndex > 0) {
               PointValue pointValuePrevious = chartView.getLineChartData().getLines().get(lineIndex).getValues().get(pointIndex - 1);
               float diff = pointValue.getY() - pointValuePrevious.getY();

               if (lineIndex == 0) {
                  if (diff == 0)
                     chartTooltipText.setText(pointValue.getY() != 0 ? R.string.voce_recebeu_o_mesmo_mes_anterior : R.string.voce_nao_recebeu_esse_mes);
                  else if (diff < 0) {
                     diff *= -1;
                     // The drop is shown as a positive amount with its share of the previous
                     // month, for example 200 then 150 gives 50 and 25.0%. A previous value of 0
                     // yields -1, which hides the percentage.
                     double porcentagem = (int) (pointValuePrevious.getY() == 0 ? -1 : Math.round(diff / pointValuePrevious.getY() * 100, 1));
                     chartTooltipText.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_recebeu_x_este_mes),
                           NumberUtil.formatCurrency(diff), porcentagem != -1 ? "(" + porcentagem + "%)" : "",
                           chartView.getContext().getString(R.string.menos_est))));
                  } else {
                     // Same for a rise, for example 100 then 130 gives 30 and 30.0%.
                     double porcentagem = pointValuePrevious.getY() == 0 ? -1 : Math.round(diff / pointValuePrevious.getY() * 100, 1);
                     chartTooltipText.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_recebeu_x_este_mes),
                           NumberUtil.formatCurrency(diff), porcentagem != -1 ? "(" + porcentagem + "%)" : "",
                           chartView.getContext().getString(R.string.mais_est))));
                  }
               } else {
                  if (diff == 0 || pointValue.getY() == 0) {
                     chartTooltipText.setText(R.string.voce_nao_recebeu_esse_mes);
                  } else if (chartTooltipText.getY() == 0) {
                     chartTooltipText.setText(Html.fromHtml(String.format(chartTooltipText.getContext().getString(R.string.voce_recebeu_x_este_mes_apenas),
                           NumberUtil.formatCurrency(pointValue.getY()))));
                  } else {
                     double porcentagem = Math.round(diff / pointValuePrevious.getY() * 100, 1);
                     chartTooltipText.setText(Html.fromHtml(String.format(chartTooltipText.getContext().getString(R.string.voce_recebeu_x_este_mes_aumento),
                           NumberUtil.formatCurrency(diff), porcentagem + "%")));
                  }
               }
            } else {
               if (pointValue.getY() == 0)
                  chartTooltipText.setText(R.string.voce_nao_recebeu_esse_mes);
               else
                  chartTooltipText.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_recebeu_x_este_mes_apenas), NumberUtil.formatCurrency(pointValue.getY()))));
            }
         }

         @Override
         public void onValueDeselected() {
            // Hides the tooltip when the selection is cleared.
            if (chartTooltipText != null)
               chartTooltipText.setVisibility(View.INVISIBLE);
         }
      });

      // The total is the sum of the six plotted months and does not include the current record's
      // value.
      chartTotalText.setText(NumberUtil.formatCurrency(total));
      chartContainer.setVisibility(View.VISIBLE);
      chartProgress.setVisibility(View.GONE);
   }

   private void setChartViewport(double highest) {
      // The viewport keeps the library's left edge, starts at 0 and ends at x = 5.2, leaving a
      // margin past the last point at x = 5. The top is 5% above the highest value, for example
      // 1000 gives 1050.
      Viewport v = new Viewport(chartView.getMaximumViewport());
      v.bottom = 0;
      v.right = 5.2f;
      v.top = (float) (highest + (highest * 0.05f));
      chartView.setMaximumViewport(v);
      chartView.setCurrentViewport(v);
   }

   public ReceitaUtilities getReceitaUtilities() {
      // Built on first use from the record's reference date passed through
      // DateUtils.clampDayOfMonth, so receita must already be loaded.
      if (utilities == null)
         utilities = new ReceitaUtilities(DateUtils.clampDayOfMonth(DateUtils.toLocalDate(receita.getDataReferencia()), 1), getSupportFragmentManager(), this);
      return utilities;
   }

   private void onHashtagClicked(AutoLinkMode autoLinkMode, String filter) {
      // Filters from the first day of the record's due month, or of the current month while no
      // record is loaded.
      LocalDate date = receita != null ? receita.getDataVencimentoDT().withDayOfMonth(1) : LocalDate.now().withDayOfMonth(1);
      ReceitasActivity_.createIntent(this)
            .hashtag(filter)
            .dataReferencia(date.toDate())
            .start();
   }
}
