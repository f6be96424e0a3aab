/*
 * Extends CategoriasReceitaFragment with the lifecycle wiring its annotations require. onCreate
 * registers this fragment as a view listener on its own notifier and reads the boolean arguments
 * before the superclass runs. After onViewCreated, the notifier calls onViewChanged, which looks
 * up listView and emptyView in the content view and runs setupViews. updateSubcategory is moved to
 * a background task, and showResult is posted back to the UI thread. FragmentBuilder_ writes the
 * same argument keys that injectArguments reads.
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

/**
 * Subclass that binds views, arguments and threading for CategoriasReceitaFragment; create it
 * through builder() so apenasArquivadas and exibirTotais are set.
 */
public final class CategoriasReceitaFragment_
  extends CategoriasReceitaFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Belongs to this instance alone, and only listeners registered during onCreate are added to it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Set in onCreateView and cleared in onDestroyView. While it is null, internalFindViewById
   * returns null.
   */
  private View contentView_;

  public CategoriasReceitaFragment_() {
    new HashMap<Class<?>, Object>();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The own notifier is active during init_ and super.onCreate so listeners registered then attach to
    // it; the previous one is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Inflates the default layout only when the superclass returns no view.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_categorias_receitas, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // View references are cleared once the view is destroyed so they are not reused before the
    // next onCreateView.
    contentView_ = null;
    listView = null;
    emptyView = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding and setupViews run after every view creation.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static CategoriasReceitaFragment_.FragmentBuilder_ builder() {
    return new CategoriasReceitaFragment_.FragmentBuilder_();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Arguments are injected before super.onCreate, so the base class already sees
    // apenasArquivadas and exibirTotais.
    injectArguments();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The ids are looked up in the content view, so a layout without them leaves the fields null
    // before setupViews runs.
    listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
    emptyView = ((EmptyView) hasViews.internalFindViewById(R.id.emptyView));
    setupViews();
  }

  private void injectArguments() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // Each field keeps its default when its key is absent from the arguments.
      if (args_.containsKey("apenasArquivadas")) {
        apenasArquivadas = args_.getBoolean("apenasArquivadas");
      }
      if (args_.containsKey("exibirTotais")) {
        exibirTotais = args_.getBoolean("exibirTotais");
      }
    }
  }

  @Override
  void updateSubcategory(final CategoriaBase categoria, final CategoriaBase categoriaSuperior) {
    // Runs off the UI thread; failures go to the default uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          // The qualified super call runs the base implementation, so the task does not re-enter
          // this override and schedule itself again.
          CategoriasReceitaFragment_.super.updateSubcategory(categoria, categoriaSuperior);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void showResult(final String msg, final boolean error) {
    // Posted to the UI thread so background callers can report results.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        // Again the base version is called, avoiding an endless repost from this override.
        CategoriasReceitaFragment_.super.showResult(msg, error);
      }

    }, 0L);
  }

  /**
   * Keys written here match those read by injectArguments. A flag that is never set is absent from
   * the bundle, so its field keeps Java's default of false.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, CategoriasReceitaFragment>
  {


    public FragmentBuilder_ apenasArquivadas(boolean apenasArquivadas) {
      args.putBoolean("apenasArquivadas", apenasArquivadas);
      return this;
    }

    public FragmentBuilder_ exibirTotais(boolean exibirTotais) {
      args.putBoolean("exibirTotais", exibirTotais);
      return this;
    }

    public CategoriasReceitaFragment build() {
      CategoriasReceitaFragment_ fragment_ = new CategoriasReceitaFragment_();
      // Arguments are attached before the fragment is returned, so they are present when onCreate
      // injects them.
      fragment_.setArguments(args);
      return fragment_;
    }

  }

    /**
     * Holds beans keyed by class for this instance. getBean returns null for a key that was never
     * put.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // putBean's signature ties each value's type to its key, so this cast matches what was
        // stored.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
