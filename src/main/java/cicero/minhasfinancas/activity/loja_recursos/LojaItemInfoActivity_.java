/*
 * A subclass that wires LojaItemInfoActivity to its layout at runtime. onCreate swaps in this
 * activity's own view-change notifier while init_ registers itself and reads the "item" extra,
 * then restores the previous notifier. The later setContentView fires that notifier, and
 * onViewChanged looks up every view by id, attaches the click handlers and finally calls
 * populateViews. Callers start the screen through IntentBuilder_, which puts the item under the
 * "item" key and starts the activity from a support fragment, a platform fragment, an activity or
 * a plain context.
 */
package cicero.minhasfinancas.activity.loja_recursos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.system.LojaItem;

import java.util.HashMap;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint(value = {})
public final class LojaItemInfoActivity_
        extends LojaItemInfoActivity
        implements HasViews, OnViewChangedListener
{

    // Owned by this instance. Only listeners registered while it is the current notifier, as in
    // onCreate, are told when the content view changes.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LojaItemInfoActivity_() {
        super();
        HashMap localHashMap = new HashMap();
    }

    // Runs before super.onCreate, so lojaItem is already set when the layout is inflated; the
    // Bundle argument is not used.
    private void init_(Bundle paramBundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras_();
    }

    private void loadExtras_() {
        // Reads only the "item" key. Missing extras or a missing key leave lojaItem unchanged,
        // which is null on a first launch and makes populateViews return early.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("item"))
                this.lojaItem = ((LojaItem) bundle.getSerializable("item"));
        }
    }

    public static IntentBuilder_ createIntentBuilder(Context paramContext) {
        return new IntentBuilder_(paramContext);
    }

    // Both intent and intentBuilder return the same builder as createIntentBuilder.
    public static IntentBuilder_ intent(Context context) {
        return createIntentBuilder(context);
    }

    public static IntentBuilder_ intentBuilder(Context context) {
        return createIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews paramHasViews) {
        // Each lookup returns null when the layout lacks that id. The fields are assigned anyway,
        // while the click listeners below are attached only to views that were found.
        this.image = ((ImageView) paramHasViews.internalFindViewById(R.id.image));
        this.infoText = ((TextView) paramHasViews.internalFindViewById(R.id.textViewInfoItem));
        this.depositValueText = ((TextView) paramHasViews.internalFindViewById(R.id.textValorDeposito));
        this.oneLicenseBadge = ((TextView) paramHasViews.internalFindViewById(R.id.txtDescontoUma));
        this.oneLicenseText = ((TextView) paramHasViews.internalFindViewById(R.id.textValorDepositoUma));
        this.threeLicenseText = ((TextView) paramHasViews.internalFindViewById(R.id.textValorDepositoTres));
        this.singleValueInfo = ((TextView) paramHasViews.internalFindViewById(R.id.texValorUnicoInfo));
        this.twoLicenseBadge = ((TextView) paramHasViews.internalFindViewById(R.id.txtDescontoDuas));
        this.threeLicenseBadge = ((TextView) paramHasViews.internalFindViewById(R.id.txtDescontoTres));
        this.oneLicenseTitle = ((TextView) paramHasViews.internalFindViewById(R.id.textUmaLicencaTitle));
        this.accountDataContainer = paramHasViews.internalFindViewById(R.id.dadosConta);
        this.sendReceiptButton = paramHasViews.internalFindViewById(R.id.buttonEnviarComprovante);
        this.twoLicensesContainer = paramHasViews.internalFindViewById(R.id.containerDuasLicencas);
        this.threeLicensesContainer = paramHasViews.internalFindViewById(R.id.containerTresLicencas);
        this.toolbar = ((Toolbar) paramHasViews.internalFindViewById(R.id.toolbar));
        View localView1 = paramHasViews.internalFindViewById(R.id.containerPix);
        View localView2 = paramHasViews.internalFindViewById(R.id.containerNubank);
        if (localView1 != null)
            localView1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    LojaItemInfoActivity_.this.onPixClick();
                }
            });
        if (localView2 != null)
            localView2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    LojaItemInfoActivity_.this.onNubankPaymentClick();
                }
            });
        if (this.sendReceiptButton != null) {
            // The receipt button calls onRequestLicenseClick. It is bound before populateViews,
            // which then decides whether the button is visible.
            this.sendReceiptButton.setOnClickListener( view -> LojaItemInfoActivity_.this.onRequestLicenseClick());
        }
        // Called last, so every field above is set before populateViews reads them.
        populateViews();
    }

    public void onCreate(Bundle paramBundle) {
        // replaceNotifier returns the notifier that was current, so it can be put back after
        // super.onCreate. This keeps registrations made by other objects out of this activity's
        // notifier.
        OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(paramBundle);
        super.onCreate(paramBundle);
        OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
        // Runs after super.onCreate. Through the override below it notifies onViewChanged, which
        // binds the views and populates them.
        setContentView(R.layout.activity_item_loja_info);
    }

    @Override
    public <T extends View> T internalFindViewById(int paramInt) {
        return findViewById(paramInt);
    }

    public void setContentView(int paramInt) {
        super.setContentView(paramInt);
        // All three setContentView overloads notify after inflation, so setting any content view
        // rebinds every field and re-runs populateViews.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setIntent(Intent paramIntent) {
        super.setIntent(paramIntent);
        // A new intent reloads lojaItem from its extras, but the views refresh only the next time
        // onViewChanged runs.
        loadExtras_();
    }

    public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
        super.setContentView(paramView, paramLayoutParams);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View paramView) {
        super.setContentView(paramView);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context paramContext) {
            super(paramContext, LojaItemInfoActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int paramInt) {
            // The starter is chosen in this order: support fragment, platform fragment, activity,
            // then any other context. A plain context has no result channel, so the request code
            // is dropped and the activity is simply started.
            if (this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.intent, paramInt);
            } else if (this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, paramInt, this.lastOptions);
            } else if ((this.context instanceof Activity))
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, paramInt, this.lastOptions);
            else
                this.context.startActivity(this.intent, this.lastOptions);
            // Returns a PostActivityStarter bound to the builder's context.
            return new PostActivityStarter(this.context);
        }
        public IntentBuilder_ withItem(LojaItem lojaItem) {
            // The key must stay in step with loadExtras_, which reads it back with getSerializable
            // and casts it to LojaItem.
            super.extra("item", lojaItem);
            return (IntentBuilder_) this;
        }
    
        /**
         * Both item and lojaItem are aliases of withItem.
         */
        public IntentBuilder_ item(LojaItem lojaItem) {
            return withItem(lojaItem);
        }

        public IntentBuilder_ lojaItem(LojaItem lojaItem) {
            return withItem(lojaItem);
        }

}

}
