/*
 * Subclass that fills in the income fragment's views, arguments and delayed actions for the
 * AndroidAnnotations API. onCreate registers this fragment with its own notifier and copies the
 * fabVisible argument before the superclass runs. onViewCreated then fires onViewChanged, which
 * binds the list, the total, the month bar and the floating buttons through contentView_, wires
 * both add buttons and calls the pager base's after-views method. toogleFab is deferred on the
 * main thread, and the nested builder writes the argument that injectFragmentArguments_ reads
 * back.
 */
package cicero.minhasfinancas.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.fab.FloatingActionButton;
import cicero.minhasfinancas.views.fab.FloatingActionsMenu;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GanhosFragment_
    extends GanhosFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Shared key between the builder's fabVisible method and injectFragmentArguments_; renaming
     * one side alone breaks the argument.
     */
    public static final String FAB_VISIBLE_ARG = "fabVisible";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Bound to the main looper, so delayed actions posted by toogleFab always run on the UI
     * thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap surrounds init_ and super.onCreate only, so the registration inside
        // init_ reaches this fragment's notifier, and the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass supplies no view, and without attaching it to the
            // container, which the fragment system does itself.
            contentView_ = inflater.inflate(R.layout.fragment_ganhos, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and every bound view, including the inherited month bar and buttons, so
        // nothing from the destroyed hierarchy stays referenced; they are rebound on the next
        // onViewChanged.
        contentView_ = null;
        listView = null;
        txtTotalGanhos = null;
        linearBarraMes = null;
        btnBackMonth = null;
        btnNextMonth = null;
        txtMonth = null;
        mFab = null;
        mFabAddGanho = null;
        mFabAddGasto = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs from onCreate before the superclass, so fabVisible is already set when the base
        // fragment starts.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GanhosFragment_.FragmentBuilder_ builder() {
        return new GanhosFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        txtTotalGanhos = ((TextView) hasViews.internalFindViewById(R.id.txtTotalGanhos));
        // The month bar and the two arrow buttons are assigned without a cast, so their declared
        // types in the base decide what is expected.
        linearBarraMes = hasViews.internalFindViewById(R.id.linearBarraMes);
        btnBackMonth = hasViews.internalFindViewById(R.id.btnBackMonth);
        btnNextMonth = hasViews.internalFindViewById(R.id.btnNextMonth);
        txtMonth = ((TextView) hasViews.internalFindViewById(R.id.txtMonth));
        mFab = ((FloatingActionsMenu) hasViews.internalFindViewById(R.id.multiple_actions));
        mFabAddGanho = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fabAddGanho));
        mFabAddGasto = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fabAddGasto));
        {
            // The button is looked up a second time just to attach the listener; if it is absent,
            // no handler is set and no error occurs.
            View view = hasViews.internalFindViewById(R.id.fabAddGasto);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GanhosFragment_.this.fabAddGasto();
                    }

                }
                );
            }
        }
        {
            // Same pattern for adding an income: a click calls fabAddGanho on this fragment.
            View view = hasViews.internalFindViewById(R.id.fabAddGanho);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GanhosFragment_.this.fabAddGanho();
                    }

                }
                );
            }
        }
        // Called after all bindings and listeners are set, so the base's after-views logic sees
        // every field filled.
        afterViewsFinancaPagerBaseFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // fabVisible changes only when the key is present; without it, the field keeps its
            // value from the base class.
            if (args_.containsKey(FAB_VISIBLE_ARG)) {
                fabVisible = args_.getBoolean(FAB_VISIBLE_ARG);
            }
        }
    }

    @Override
    public void toogleFab() {
        // Each call posts its own runnable 250 ms later, so two quick calls toggle twice once the
        // delay passes.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                GanhosFragment_.super.toogleFab();
            }

        }
        , 250L);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Unchecked cast; returns null when no bean was put for that class.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    /**
     * build always creates this subclass and hands it the accumulated argument Bundle.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<GanhosFragment_.FragmentBuilder_, GanhosFragment>
    {


        @Override
        public GanhosFragment build() {
            GanhosFragment_ fragment_ = new GanhosFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public GanhosFragment_.FragmentBuilder_ fabVisible(boolean fabVisible) {
            // Stored under FAB_VISIBLE_ARG and returned for chaining, so it can be combined with
            // other builder calls before build.
            args.putBoolean(FAB_VISIBLE_ARG, fabVisible);
            return this;
        }

    }

}
