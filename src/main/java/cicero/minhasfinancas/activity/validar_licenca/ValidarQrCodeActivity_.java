/*
 * Subclass of ValidarQrCodeActivity that binds its five view fields and two click handlers through
 * the AndroidAnnotations view notifier, and supplies an intent builder and a bean map. onCreate
 * registers this activity as a listener on its own notifier before the parent's onCreate, restores
 * the previous notifier, then sets the license layout, and that call fires onViewChanged. It reads
 * no intent extras and saves no instance state.
 */
package cicero.minhasfinancas.activity.validar_licenca;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValidarQrCodeActivity_
    extends ValidarQrCodeActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ValidarQrCodeActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this one is swapped in
        // first and the previous one is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent's onCreate. The parent's view work happens in
        // onPostCreate, which runs later and so sees bound fields.
        setContentView(R.layout.activity_validar_licenca);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so a replaced content view rebinds the fields and
        // click listeners.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names differ from the layout ids, and a missing id leaves the field null.
        depositDataText = hasViews.internalFindViewById(R.id.txtDadosDeposito);
        sendReceiptText = hasViews.internalFindViewById(R.id.txtEnviarComprovante);
        brazilOnlyText = hasViews.internalFindViewById(R.id.txtBrazilOnly);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        notLoggedInView = hasViews.internalFindViewById(R.id.notUserSemLogin);
        {
            View view = depositDataText;
            // The null check skips the listener if the layout lacks this text view, so a tap then
            // does nothing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Tapping the deposit-data text opens the bank-details dialog.
                        ValidarQrCodeActivity_.this.mostrarDadosBancarios();
                    }

                });
            }
        }
        {
            View view = sendReceiptText;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Tapping the send-receipt text starts the signed-in check and the license
                        // request.
                        ValidarQrCodeActivity_.this.onEnviarComprovanteClick();
                    }

                });
            }
        }
    }

    public static ValidarQrCodeActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new ValidarQrCodeActivity_.IntentBuilder_(context);
    }

    public static ValidarQrCodeActivity_.IntentBuilder_ intent(Context context) {
        // Alias for intentBuilder.
        return intentBuilder(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ValidarQrCodeActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ValidarQrCodeActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: support fragment, then framework fragment, then an Activity context. A
            // non-Activity context starts the activity without a request code, so no result
            // returns.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for an unregistered class. The unchecked cast defers a type mismatch to the
        // caller.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
