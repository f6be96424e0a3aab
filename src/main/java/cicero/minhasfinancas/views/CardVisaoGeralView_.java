/*
 * Subclass that inflates `view_card_visao_geral` into the card and binds each annotated field. It
 * attaches click listeners that open lists (content rows) or creation screens (frame areas), then
 * calls `setupInitialVisibility`. Each constructor registers the instance with its own
 * `OnViewChangedNotifier`. `onFinishInflate` inflates once and fires that notifier, which calls
 * `onViewChanged`. `create` triggers the same sequence for instances built in code.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardVisaoGeralView_ extends CardVisaoGeralView
    implements HasViews, OnViewChangedListener
{


    /**
     * Guards `onFinishInflate` so a repeated call cannot inflate the layout a second time and add
     * duplicate children.
     */
    private boolean initialized = false;

    /**
     * Per-instance notifier. Registration in `init_` and notification in `onFinishInflate` both go
     * through it, so only this view is bound.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public CardVisaoGeralView_(Context context) {
        super(context);
        init_();
    }

    /**
     * An instance made in code does not receive the inflater's `onFinishInflate` callback, so it
     * is called here to inflate and bind before the view is returned.
     */
    public static CardVisaoGeralView create(Context context) {
        CardVisaoGeralView_ instance = new CardVisaoGeralView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Makes the instance's notifier the current one just long enough to register this listener,
     * then restores the previous notifier so outer registrations are unaffected.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Called once after inflation. It assigns every bound field first, then attaches click
     * listeners, and calls `setupInitialVisibility` last because that method reads `optionsButton`
     * and the content views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Layout ids differ from field names; for example, `optionsButton` comes from
        // `buttonOptions`. Renaming an id in the layout must be matched here.
        optionsButton = (ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions);
        receitasValue = (TextView) hasViews.internalFindViewById(R.id.txtValorReceitas);
        despesasValue = (TextView) hasViews.internalFindViewById(R.id.txtValorDespesas);
        transferenciasValue = (TextView) hasViews.internalFindViewById(R.id.txtValorTransferencias);
        economiaValue = (TextView) hasViews.internalFindViewById(R.id.txtValorEconomia);
        cartoesValue = (TextView) hasViews.internalFindViewById(R.id.txtValorCartoes);
        receitasPrevisto = (TextView) hasViews.internalFindViewById(R.id.txtValorReceitasPrevisto);
        despesasPrevisto = (TextView) hasViews.internalFindViewById(R.id.txtValorDespesasPrevisto);
        transferenciasPrevisto = (TextView) hasViews.internalFindViewById(R.id.txtValorTransferenciasPrevisto);
        economiaPrevisto = (TextView) hasViews.internalFindViewById(R.id.txtValorEconomiaPrevisto);
        cartoesPrevisto = (TextView) hasViews.internalFindViewById(R.id.txtValorCartoesPrevisto);
        saldoContas = (TextView) hasViews.internalFindViewById(R.id.txtSaldoContas);
        saldoContasPrevisto = (TextView) hasViews.internalFindViewById(R.id.txtSaldoContasPrevisto);
        contentCartoes = hasViews.internalFindViewById(R.id.contentCartoes);
        contentContas = hasViews.internalFindViewById(R.id.contentContas);
        contentReceitas = hasViews.internalFindViewById(R.id.contentReceitas);
        contentDespesas = hasViews.internalFindViewById(R.id.contentDespesas);
        contentTransferencias = hasViews.internalFindViewById(R.id.contentTransferencias);
        contentEconomiaMensal = hasViews.internalFindViewById(R.id.contentEconomiaMensal);
        CircleColorView circleViewContas = (CircleColorView) hasViews.internalFindViewById(R.id.circleViewContas);
        CircleColorView circleViewReceitas = (CircleColorView) hasViews.internalFindViewById(R.id.circleViewReceitas);
        CircleColorView circleViewDespesas = (CircleColorView) hasViews.internalFindViewById(R.id.circleViewDespesas);
        CircleColorView circleViewEconomia = (CircleColorView) hasViews.internalFindViewById(R.id.circleViewEconomia);
        CircleColorView circleViewCartoes = (CircleColorView) hasViews.internalFindViewById(R.id.circleViewCartoes);
        MaterialIconView iconViewContas = (MaterialIconView) hasViews.internalFindViewById(R.id.iconViewContas);
        MaterialIconView iconViewReceitas = (MaterialIconView) hasViews.internalFindViewById(R.id.iconViewReceitas);
        MaterialIconView iconViewDespesas = (MaterialIconView) hasViews.internalFindViewById(R.id.iconViewDespesas);
        ImageViewIon iconViewEconomia = (ImageViewIon) hasViews.internalFindViewById(R.id.iconViewEconomia);
        MaterialIconView iconViewCartoes = (MaterialIconView) hasViews.internalFindViewById(R.id.iconViewCartoes);
        View view_frameTransferencias = hasViews.internalFindViewById(R.id.frameTransferencias);
        View frameCartoes = hasViews.internalFindViewById(R.id.frameCartoes);
        View frameDespesas = hasViews.internalFindViewById(R.id.frameDespesas);
        View frameReceitas = hasViews.internalFindViewById(R.id.frameReceitas);
        View frameContas = hasViews.internalFindViewById(R.id.frameContas);
        {
            // Tapping a content row opens the matching list; a row missing from the layout simply
            // gets no listener.
            View view = hasViews.internalFindViewById(R.id.contentReceitas);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CardVisaoGeralView_.this.openRevenues();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.contentCartoes);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CardVisaoGeralView_.this.openCreditCards();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.contentDespesas);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CardVisaoGeralView_.this.openExpenses();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.contentTransferencias);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CardVisaoGeralView_.this.openTransfers();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.contentEconomiaMensal);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CardVisaoGeralView_.this.openAnnualChart();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.contentContas);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CardVisaoGeralView_.this.openAccounts();
                    }
                });
            }
        }
        // Tapping a frame area starts creation of a new item of that type rather than opening a
        // list.
        if (frameContas != null) {
            frameContas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardVisaoGeralView_.this.addAccount();
                }
            });
        }
        if (frameReceitas != null) {
            frameReceitas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardVisaoGeralView_.this.addRevenue();
                }
            });
        }
        if (view_frameTransferencias != null) {
            view_frameTransferencias.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardVisaoGeralView_.this.addTransfer();
                }
            });
        }
        if (frameDespesas != null) {
            frameDespesas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardVisaoGeralView_.this.addExpense();
                }
            });
        }
        if (frameCartoes != null) {
            frameCartoes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardVisaoGeralView_.this.addCardExpense();
                }
            });
        }

        setupInitialVisibility();
    }

    // Inflates the layout only once, then binds the views through the notifier.
    @Override
    public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.view_card_visao_geral, this);
            // Views are bound only after inflation, because `onViewChanged` looks the children up
            // by id.
            notifier.notifyViewChanged(this);
        }
        // The superclass callback runs on every call, including repeated ones that skip inflation.
        super.onFinishInflate();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast makes a wrong view type fail with a `ClassCastException` at the
        // caller's assignment, not here.
        return ((T) findViewById(id));
    }

    /**
     * Used when the card is declared in XML; the inflater then calls `onFinishInflate`, which
     * performs inflation and binding.
     */
    public CardVisaoGeralView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CardVisaoGeralView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }
}
