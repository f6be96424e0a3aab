/*
 * Shows one savings goal: icon and color, a ring of progress, current and target amounts, what is
 * left, the expected date with months or days remaining and an ideal deposit, plus edit, delete,
 * deposit and details actions. obtainView builds or reuses a row, then bind fills every view and
 * rewires each listener to the current goal. Depositing first passes checkPremium. Deleting asks
 * for confirmation and then runs on a worker thread.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import br.com.fentanix.libraries.ionmodules.dialog.CustomDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.sonho.NovoSonhoActivity_;
import cicero.minhasfinancas.activity.sonho.SonhoDetalhesActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.base.ConfirmDialog;
import cicero.minhasfinancas.dialog.sonho.DepositarDialog;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.ExceptionUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Months;

@EViewGroup
public class SonhoRowView extends RowView<Sonho> {

    public SonhoRowView(Context context) {
		super(context);
	}

	public SonhoRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SonhoRowView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@ViewById
	TextView titleView, motivationView, percentView, goalValueView, goalRemainingView, goalView;
	@ViewById
	TextView remainingDaysView, expectationView, idealView;
	@ViewById
    ColorfulRingProgressView progressView;
	@ViewById
	View editButton, deleteButton, depositButton;
	@ViewById
	View contentView, achievedImage, idealLayout;
	@ViewById
	TextView expectationLabel;
	
	
	@ViewById
	IconView iconView;
	@ViewById
	CircleColorView colorView;
	
	/**
	 * bind looks this up by the same "depositar" tag that openDeposit uses, so the field refers to
	 * a dialog already shown, if there is one.
	 */
	DepositarDialog depositarDialog;
	
	/**
	 * A null rowView gets a newly inflated row; otherwise the recycled view is cast back to this
	 * class.
	 */
	public static SonhoRowView obtainView(Context context, View rowView, Sonho item, int position) {
		SonhoRowView row;

		if (rowView == null)
			row = SonhoRowView_.build(context);
		else
			row = (SonhoRowView) RowView.fromView(rowView);

		row.bind(item, position);
		return row;
    }

	/**
	 * Verifica se usuario é premium. Se nao for, exibe um dialog
	 */
	private boolean checkPremium() {
		// When savings access is missing, it shows the premium dialog and returns false. The cast
		// needs the row's context to be a BaseActivity.
		if (!FeaturesAccess.hasSavingsAccess()) {
			FragmentManager fm = ((BaseActivity)getContext()).getSupportFragmentManager();
			VersaoPremiumDialog.newInstanceForFeature(fm, R.string.versao_completa, 
					R.drawable.premium_ilustration) .showDialog(fm);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Abre a tela para edicao
	 */
	private void openEdit(Sonho item, View editButton) {
		NovoSonhoActivity_.intentFromContext(getContext()).withDream(item).start();
	}
	
	private void confirmDelete(final Sonho item, View deleteButton) {
		ConfirmDialog confirmDialog = ConfirmDialog.create(getContext(), getContext().getString(R.string.confirmacao), 
				getContext().getString(R.string.confirmacao_excluir_sonho), new CustomDialog.ClickListener() {
			
			/**
			 * Exibe mensagem de sucesso ao excluir
			 */
			private void showSuccessToast() {
				Toast.makeText(getContext(), R.string.sonho_excluido_sucesso, 
						Toast.LENGTH_SHORT).show();
			}
			
			/**
			 * Executa em outra thread
			 */
			private void deleteInBackground(Sonho item) {
				// Runs on the worker thread. The toast is posted to the view's queue so it appears
				// on the UI thread, and finally releases data access whether the delete succeeds
				// or fails.
				Sonhos sonhos = new Sonhos();
				try {
					sonhos.deleteSonho(item);

					post(() -> showSuccessToast());
				} catch (Exception e) {
					ExceptionUtil.showUnexpectedError(getContext(), e);
				} finally {
					sonhos.disposeDataAccess();
				}
			}
			
			@Override
			public boolean onPositiveClick() {
				// The deletion runs on a new thread so the database work happens off the UI
				// thread.
				Thread thread = new Thread(() -> deleteInBackground(item));
				thread.start();
				return false;
			}
			
			@Override
			public boolean onNegativeClick() {
				return false;
			}
		});
		
		confirmDialog.show();
	}
	
	private void openDeposit(final Sonho item, View depositButton) {
		// Without premium access, only the premium dialog appears and no deposit dialog opens.
		if (!checkPremium())
			return;
		
		// exibir dialog de deposito
		FragmentManager fm = ((BaseActivity)getContext()).getSupportFragmentManager();
		depositarDialog = DepositarDialog.newInstance(item, null);
		depositarDialog.show(fm, "depositar"); // motivo do nome: Procure um dialog com tag "depositar"

	}
	
	/**
	 * Abre uma tela de detalhes
	 */
	private void openDetails(final Sonho item, View contentView) {
		SonhoDetalhesActivity_.intentFromContext(getContext()).withDream(item).start();
	}
	
	@SuppressLint({})
	@Override
	public void bind(final Sonho item, int position) {
		super.bind(item, position);
		
		// An iconId of -1 falls back to icon 770 and the goals color. That color is written into
		// the item, so the ring, the amount text and the category colors below all use it.
		if (item.getIconId() == -1) {
			iconView.setIcon(770);
			item.setColor(ContextCompat.getColor(getContext(), R.color.sonhosColor));
		} else {
			iconView.setIcon(item.getIconId());
		}
		CategoriaUtil.applyCategoryColors(colorView, iconView, item.getColor());
		
		progressView.setStartAngle(180);
		progressView.setStrokeWidthDp(6);
		
		progressView.setFgColorStart(item.getColor());
		progressView.setFgColorEnd(item.getColor());
		
		goalValueView.setTextColor(item.getColor());
		// Both casts need a BaseActivity context, and the lookup may give null when no dialog with
		// that tag is showing.
		depositarDialog = (DepositarDialog)((BaseActivity)getContext())
							.findBottomSheetDialog("depositar", null);
		
		// definicoes
		goalView.setText(NumberUtil.formatCurrency(item.getMeta()));
		goalValueView.setText(NumberUtil.formatCurrency(item.getValorAtual()));
		if (item.isRealizado()) {
			goalRemainingView.setVisibility(View.GONE);
		} else {
			goalRemainingView.setVisibility(View.VISIBLE);
			goalRemainingView.setText(getContext().getString(R.string.faltam)+" "+NumberUtil.formatCurrency(item.getValorFaltante()));
		}
		// The label truncates toward zero while the ring gets the fraction; for example 66.7 shows
		// "66%" and the ring gets 66.7.
		percentView.setText( (int)item.getPercentualConcluido() +"%");
		progressView.setPercent((float)item.getPercentualConcluido());

		titleView.setText(item.getDescricao());
		
		// An achieved goal shows its achievement date under a changed label and the achieved
		// image. It hides the deposit button, the remaining days and the ideal amount.
		if (item.isRealizado()) {
			expectationLabel.setText(R.string.realizado);
			expectationView.setText(DateUtils.formatDayMonth(item.getDataRealizado()).toUpperCase());
			remainingDaysView.setVisibility(View.GONE);
			depositButton.setVisibility(View.GONE);
			achievedImage.setVisibility(View.VISIBLE);
			idealLayout.setVisibility(View.GONE);
		} else {
			depositButton.setVisibility(View.VISIBLE);
			achievedImage.setVisibility(View.GONE);
			expectationView.setText(DateUtils.formatDayMonth(item.getExpectativa()).toUpperCase());
		
			// atingido, nao deve exibir
			if (item.getValorFaltante() < 0d) {
				remainingDaysView.setVisibility(View.GONE);
				idealLayout.setVisibility(View.GONE);
			} else {
				idealLayout.setVisibility(View.VISIBLE);
				LocalDate expectativa = DateUtils.toLocalDate(item.getExpectativa());
				
				// Counts whole months, truncated, from today to the expected date; for example Jan
				// 10 to Mar 5 gives 1. Despite the name, dias holds months here.
				int dias = Months.monthsBetween(LocalDate.now(), expectativa).getMonths();
				if (dias > 0) { // meses
					remainingDaysView.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.textColorNeutral));
					remainingDaysView.setText(getContext().getString(R.string.faltam)+" "+dias+" "+getContext().getString(R.string.meses));
					
					// The ideal is the monthly deposit; for example 1200 remaining over 3 months
					// gives 400. The branch needs dias > 0, so there is no division by zero.
					double ideal = item.getValorFaltante()/dias;
					idealView.setText(NumberUtil.formatCurrency(ideal));
				} else {
					// With no whole month left, it counts days instead. An expected date already
					// past, for example two months ago (months -2, days negative), shows the
					// review warning in the expense color. From 0 days up it shows the count, and
					// the ideal becomes the whole remaining amount.
					dias = Days.daysBetween(LocalDate.now(), expectativa).getDays();
					if (dias < 0) {
						remainingDaysView.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.despesasColorAccent));
						remainingDaysView.setText(R.string.reveja_sua_expectativa);
					} else {
						remainingDaysView.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.textColorNeutral));
						remainingDaysView.setText(getContext().getString(R.string.faltam)+" "+dias+" "+getContext().getString(R.string.dias));
					}
					
					idealView.setText(NumberUtil.formatCurrency(item.getValorFaltante()));
				}
				
				remainingDaysView.setVisibility(View.VISIBLE);
			}
		}

		// INVISIBLE, unlike GONE, keeps the space the motivation would take, so rows keep the same
		// layout with or without it.
		if (TextUtils.isEmpty(item.getMotivacao())) {
			motivationView.setVisibility(View.INVISIBLE);
		} else {
			motivationView.setVisibility(View.VISIBLE);
			motivationView.setText(item.getMotivacao());
		}
		
		// All four listeners are replaced on each bind, so a recycled row acts on the goal it now
		// shows.
		editButton.setOnClickListener(v -> {
			openEdit(item, v);
			});
		
		deleteButton.setOnClickListener(v -> {
			confirmDelete(item, v);
			});
		
		depositButton.setOnClickListener(v -> openDeposit(item, v));
		
		contentView.setOnClickListener(v -> openDetails(item, v));
	}



}
