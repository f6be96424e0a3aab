/*
 * Extends CategoriasContaFragment to wire its lifecycle: during onCreate the exibirTotais argument
 * is copied into showTotal, onCreateView falls back to inflating a layout, and once the view
 * exists the list and empty views are bound and setupViews runs. updateSubcategory is moved onto a
 * background thread and showResult onto the UI thread, each by calling the superclass method from
 * a task. FragmentBuilder_ packs exibirTotais into the arguments Bundle that injectArguments later
 * reads back.
 */
package cicero.minhasfinancas.fragment.menu.categoria;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.views.EmptyView;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoriasContaFragment_
  extends CategoriasContaFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Collects listeners registered in init_ while onCreate runs; onViewCreated fires it, so
   * onViewChanged runs once for each view created.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  public CategoriasContaFragment_() {
    new HashMap<Class<?>, Object>();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The fragment's own notifier is installed while init_ and super.onCreate run, so listeners
    // registered during creation attach to it; the previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The superclass view wins; the fragment_categorias_conta layout is inflated only when the
    // superclass returns null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_categorias_conta, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After the view is destroyed these references are dropped, so internalFindViewById returns
    // null until onCreateView runs again.
    contentView_ = null;
    listView = null;
    emptyView = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static CategoriasContaFragment_.FragmentBuilder_ createBuilder() {
    return new CategoriasContaFragment_.FragmentBuilder_();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView or after onDestroyView, so a lookup at those times yields
    // null views.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  private void init_(Bundle savedInstanceState) {
    // Registers with whichever notifier is current, which onCreate has just set to this fragment's
    // own.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectArguments();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Views are bound before setupViews so it sees the references from the current layout.
    listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
    emptyView = ((EmptyView) hasViews.internalFindViewById(R.id.emptyView));
    setupViews();
  }

  private void injectArguments() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // With no arguments or no such key, showTotal keeps its current value; the argument key
      // exibirTotais feeds the field showTotal.
      if (args_.containsKey("exibirTotais")) {
        showTotal = args_.getBoolean("exibirTotais");
      }
    }
  }

  @Override
  void updateSubcategory(final CategoriaBase categoria, final CategoriaBase categoriaSuperior) {
    // Returns at once; the superclass work runs on the BackgroundExecutor, and any Throwable goes
    // to the default uncaught exception handler instead of vanishing inside the task.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          CategoriasContaFragment_.super.updateSubcategory(categoria, categoriaSuperior);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void showResult(final String msg, final boolean error) {
    // Posted to the UI thread with no delay, so this can be called from a background thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        CategoriasContaFragment_.super.showResult(msg, error);
      }

    }, 0L);
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, CategoriasContaFragment>
  {


    public FragmentBuilder_ exibirTotais(boolean exibirTotais) {
      // Stored under the same key that injectArguments reads.
      args.putBoolean("exibirTotais", exibirTotais);
      return this;
    }

    public CategoriasContaFragment build() {
      CategoriasContaFragment_ fragment_ = new CategoriasContaFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

    /**
     * Backs getBean and putBean: one value per class key, a later putBean replaces the earlier
     * value, and getBean returns null for an absent key.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
