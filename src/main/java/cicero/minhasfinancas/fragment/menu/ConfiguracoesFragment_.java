/*
 * Concrete subclass that wires the settings menu. onCreate registers it with its own view-change
 * notifier and onViewCreated fires it. onViewChanged then attaches a click listener to each of the
 * nine rows, each calling the parent's handler of the same name. The layout is inflated here only
 * when the parent returns none, and the root is dropped in onDestroyView. builder() produces this
 * subclass with an arguments bundle.
 */
package cicero.minhasfinancas.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cicero.minhasfinancas.R;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfiguracoesFragment_
    extends ConfiguracoesFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root used by internalFindViewById. It is null before onCreateView and after onDestroyView,
     * and lookups then return null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed object store for getBean and putBean. It stays empty unless something calls
     * putBean.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent is asked for a view first. Only a null result falls back to inflating the
        // settings layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_configuracoes_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed view tree is no longer referenced and later lookups return
        // null.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the registered listener now that the view exists, which attaches
        // all the row listeners.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ goes to whichever notifier is current. So this
        // fragment's notifier is installed for the call, and the previous one is put back after
        // the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static ConfiguracoesFragment_.FragmentBuilder_ builder() {
        return new ConfiguracoesFragment_.FragmentBuilder_();
    }

    /**
     * Each block below looks up one row by id and attaches a listener only if the row exists. A
     * layout without a given row therefore leaves it unbound instead of failing. This runs on
     * every view creation, so new views always get listeners.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            View view_configCustomizar = hasViews.internalFindViewById(R.id.configCustomizar);
            if (view_configCustomizar!= null) {
                view_configCustomizar.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Goes through open, so a tap after detachment does nothing.
                        ConfiguracoesFragment_.this.configCustomizar();
                    }

                }
                );
            }
        }
        {
            // Accounts row, using the same lookup and attach pattern.
            View view_configContas = hasViews.internalFindViewById(R.id.configContas);
            if (view_configContas!= null) {
                view_configContas.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConfiguracoesFragment_.this.configContas();
                    }

                }
                );
            }
        }
        {
            // Credit cards row.
            View view_configCartoes = hasViews.internalFindViewById(R.id.configCartoes);
            if (view_configCartoes!= null) {
                view_configCartoes.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConfiguracoesFragment_.this.configCartoes();
                    }

                }
                );
            }
        }
        {
            // Expense settings row.
            View view_configDespesas = hasViews.internalFindViewById(R.id.configDespesas);
            if (view_configDespesas!= null) {
                view_configDespesas.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConfiguracoesFragment_.this.configDespesas();
                    }

                }
                );
            }
        }
        {
            // Income settings row.
            View view_configReceitas = hasViews.internalFindViewById(R.id.configReceitas);
            if (view_configReceitas!= null) {
                view_configReceitas.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConfiguracoesFragment_.this.configReceitas();
                    }

                }
                );
            }
        }
        {
            // SMS import row.
            View view_configImportarSms = hasViews.internalFindViewById(R.id.configImportarSms);
            if (view_configImportarSms!= null) {
                view_configImportarSms.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConfiguracoesFragment_.this.configImportarSms();
                    }

                }
                );
            }
        }
        {
            // Security row.
            View view_configSeguranca = hasViews.internalFindViewById(R.id.configSeguranca);
            if (view_configSeguranca!= null) {
                view_configSeguranca.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConfiguracoesFragment_.this.configSeguranca();
                    }

                }
                );
            }
        }
        {
            // Backup row.
            View view_configBackup = hasViews.internalFindViewById(R.id.configBackup);
            if (view_configBackup!= null) {
                view_configBackup.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConfiguracoesFragment_.this.configBackup();
                    }

                }
                );
            }
        }
        {
            // Last row; once this block ends, every row present in the layout has its listener.
            View view_configMais = hasViews.internalFindViewById(R.id.configMais);
            if (view_configMais!= null) {
                view_configMais.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConfiguracoesFragment_.this.configMais();
                    }

                }
                );
            }
        }
    }

    /**
     * Lookups search only the current root. Before a view exists or after it is destroyed they
     * return null, and the null checks above depend on that.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ConfiguracoesFragment_.FragmentBuilder_, ConfiguracoesFragment>
    {


        @Override
        public ConfiguracoesFragment build() {
            // Always builds this subclass so the click wiring applies, and hands it whatever
            // arguments were collected.
            ConfiguracoesFragment_ fragment_ = new ConfiguracoesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
