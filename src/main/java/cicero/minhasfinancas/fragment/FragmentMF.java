/*
 * Base fragment with shared helpers: switching between a content view and a loading view, tying
 * toolbar elevation to list or scroll position, updating the action bar title and subtitle, saving
 * a document and handling the file result, and looking up dialogs by tag. Profile events from
 * EventBus arrive on the main thread through final subscriber methods that forward to empty hooks
 * for subclasses to override; registration lasts from onCreate until onDestroy. onViewCreated
 * finds or adds the loading view that the toggleLoading methods require. The action bar helpers go
 * through getSupportActionBarSafe, which returns null unless isActivityAlive holds.
 */
package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.dialog.base.DialogFragmentBase;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.views.util.ScrollElevationMonitor;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class FragmentMF extends Fragment
{

    /**
     * Both stay null unless the view contains R.id.viewContent; in that case initLoadingView finds
     * or inserts the loading view.
     */
    private View contentView, loadingView;
    /**
     * Uses the runtime class name, so log lines name the concrete subclass.
     */
    protected String className = getClass().getName();

    /**
     * Called from onActivityResult when request 311 comes back without a file.
     */
    protected void onFileNotSelected() {

    }

    /**
     * Receives both the file picked in the system dialog and a file that saveDocument creates
     * directly.
     */
    protected void onFileSelected(DocumentFile arquivoSelecionado) {

    }

    public void onProfileAdded(@NonNull Profile profile) {

    }

    public void onProfileChanged(@NonNull Profile perfilAntigo, @NonNull Profile perfilNovo) {

    }

    public boolean shouldShowActionBar() {
        return false;
    }

    public void onProfileStatusChanged(@NonNull Profile profile) {

    }

    /**
     * A contentView already found keeps its value; without one, no loading view is set up at all.
     * A missing viewLoading is inflated and added at index 0 as the first child, and the loading
     * view always starts hidden.
     */
    private void initLoadingView(View view) {
        if(view instanceof ViewGroup) {
            ViewGroup groupView = (ViewGroup) view;

            if(contentView == null)
                contentView = groupView.findViewById(R.id.viewContent);

            if(contentView != null) {
                loadingView = groupView.findViewById(R.id.viewLoading);

                if(loadingView == null) {
                    loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.view_loading, null);

                    groupView.addView(loadingView, 0);
                }

                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A true flag from the monitor sets elevation 14 and false sets 0.
     */
    private void updateListElevation(boolean isListOnTop) {
        setToolbarElevation(isListOnTop ? 14 : 0);
    }

    private void updateScrollElevation(boolean isScrollOnTop) {
        setToolbarElevation(isScrollOnTop ? 14 : 0);
    }

    protected void monitorListElevation(ListView list) {
        // Skipped when ThemeApplication.isToolbarAlwaysElevated() is true, when detached, or when no list is given.
        if(ThemeApplication.isToolbarAlwaysElevated() || getActivity() == null || list == null)
            return;

        // A BaseActivity host attaches the list itself; any other host gets a direct binding that
        // sets this fragment's toolbar elevation.
        if(getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).attachListElevation(list);
        else
            ScrollElevationMonitor.bindListView(list, this::updateListElevation);
    }

    protected void monitorScrollElevation(ScrollView scrollView) {
        if(ThemeApplication.isToolbarAlwaysElevated()) {
            return;
        }

        // The scroll position then drives the toolbar elevation through updateScrollElevation.
        ScrollElevationMonitor.bindScrollView(scrollView, this::updateScrollElevation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(getContext() == null)
            return;

        // Request code 311 is the one saveDocument uses when it launches the save dialog.
        Uri uriArquivoSelecionado = FileUtils.getResultUri(requestCode, resultCode,
                data, 311);

        // A non-null URI is wrapped as a DocumentFile for onFileSelected; a null result for
        // request 311 calls onFileNotSelected, and other request codes without a URI are ignored.
        if(uriArquivoSelecionado != null){
            DocumentFile arquivoSelecionado = DocumentFile.fromSingleUri(getContext(), uriArquivoSelecionado);

            onFileSelected(arquivoSelecionado);
        } else if(requestCode == 311){
            onFileNotSelected();
        }
    }

    /**
     * Set in onAttach and never cleared in this class, so getContext returns null before the first
     * attach and keeps returning the last attached context after detach.
     */
    private Context context;

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check avoids a second registration, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Any exception raised while looking up or removing the fragment is caught and ignored, so for
     * example a null fragment manager ends the call without effect.
     */
    protected void removeFragmentByTag(String tag) {
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            Fragment transacoesFragment = getFragmentManager().findFragmentByTag(tag);
            if(transacoesFragment != null)
                transaction.remove(transacoesFragment).commit();

            transaction.addToBackStack(null);
        }
        catch (Exception error) { }
    }

    /**
     * When detached, the runnable is posted to the application's handler instead of going through
     * the activity, so it is still posted with no activity present.
     */
    public void runOnUiSafe(Runnable runnable) {
        if (getActivity() == null || !isAdded())
            App.getInstance().getHandler().post(runnable);
        else
            getActivity().runOnUiThread(runnable);
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBarSafe();

        // Does nothing when the activity is not alive, no action bar is set, or no context has
        // been attached.
        if(actionBar != null && getContext() != null) {
            UIUtils.setActionBarTitle(getContext(), actionBar, title);
        }
    }

    public void setActionBarTitleRes(@StringRes int titleRes) {
        ActionBar actionBar = getSupportActionBarSafe();

        if(actionBar != null && getContext() != null) {
            UIUtils.setActionBarTitleRes(getContext(), actionBar, titleRes);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public void setActionBarSubtitle(String subtitle) {
        ActionBar actionBar = getSupportActionBarSafe();

        if(actionBar != null && getContext() != null) {
            UIUtils.setSubtitle(getContext(), actionBar, subtitle);
        }
    }

    public void toggleLoading(boolean isLoading) {
        toggleLoadingHidden(isLoading, true);
    }

    public void toggleLoadingHidden(boolean isLoading, boolean hideNoAnimation) {
        toggleLoadingAnimated(isLoading, hideNoAnimation, false);
    }

    public void toggleLoadingAnimated(boolean isLoading, boolean hideNoAnimation, boolean animate) {
        // setLoading = na verdade é showContent, por isso usa o valor inverso
        if(loadingView == null)
            throw new RuntimeException("Não é possível usar essa funcionalidade, " +
                    "pois nenhum loading view foi definido.");

        // Inverted so that true means the content is shown: toggleLoading(true) makes loadingView
        // the entering view and contentView the leaving view.
        isLoading = !isLoading;

        Log.i(className, "setLoading = " + isLoading);

        final View viewEntrar = isLoading ? contentView : loadingView, viewSair = isLoading ? loadingView : contentView;

        // Already in the requested state (the leaving view hidden and the entering view visible),
        // so nothing changes.
        if((viewSair.getVisibility() == View.GONE || viewSair.getVisibility() == View.INVISIBLE) &&
                    viewEntrar.getVisibility() == View.VISIBLE)
            return;

        // Without animation, or when isSamsung() reports true, the views swap at once;
        // hideNoAnimation chooses GONE over INVISIBLE for the leaving view.
        if(!animate || App.getInstance().isSamsung()) {
            viewEntrar.setVisibility(View.VISIBLE);
            viewSair.setVisibility(hideNoAnimation ? View.GONE : View.INVISIBLE);

            return;
        }

        // Stops any fade still running on either view before the new transition starts.
        ViewCompat.cancelAnimation(viewSair);
        ViewCompat.cancelAnimation(viewEntrar);

        long duracao = 300;

        // Worked case: when loading is shown, contentView is the leaving view, so it is hidden at
        // once and both fades take 50 ms; showing content uses 300 ms.
        if(viewSair == contentView)
            duracao = 50;

        if(viewSair == contentView)
            viewSair.setVisibility(View.GONE);
        else viewSair.setVisibility(View.VISIBLE);

        long finalDuracao = duracao;

        // The fade-out plays on the entering view; when it ends, the leaving view is hidden, the
        // entering view is made visible and it fades in over the same duration.
        YoYo.with(Techniques.FadeOut).duration(duracao)
                .onEnd(animator -> {
                    viewSair.setVisibility(hideNoAnimation ? View.GONE : View.INVISIBLE);
                    viewEntrar.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).duration(finalDuracao).playOn(viewEntrar);
                }).playOn(viewEntrar);
    }

    public void saveDocument(String fileName, String mimetype, String fileExtension) {
        // A non-empty extension replaces the given mimetype with the platform lookup, so an
        // unknown extension produces null and the exception below even when a mimetype was passed.
        if(!TextUtils.isEmpty(fileExtension))
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

        if(mimetype == null)
            throw new IllegalArgumentException("Mimetype cannot be null or empty");

        DocumentFile arquivoSalvo = null;
        DocumentFile diretorioAtual = AppDirectoryManager.getInstance().getDefaultDirectory();

        // Writes straight into the default directory unless the user chose to be asked where to
        // save; fileName names the new file.
        if(!Prefs.getBoolean("PERGUNTAR_ONDE_SALVAR_ARQUIVOS", false) && diretorioAtual != null) {
            arquivoSalvo = diretorioAtual.createFile(mimetype, fileName);

            if(arquivoSalvo != null)
                onFileSelected(arquivoSalvo);
        }

        // Reached when the preference asks for a location, no default directory exists, or
        // createFile returned null; the picker opens at the default URI and answers
        // onActivityResult with code 311.
        if(arquivoSalvo == null) {
            try {
                Intent intent = FileUtils.createSaveFileIntent(fileName,
                        mimetype, AppDirectoryManager.getInstance().getDefaultUri());

                startActivityForResult(intent, 311);
            } catch (Exception e) {
                // An exception from building or starting the intent, such as no app handling it,
                // is reported only as a short toast.
                Toast.makeText(getContext(), R.string.open_document_not_supported, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Must run before any toggleLoading call, because toggleLoadingAnimated throws while
        // loadingView is null.
        initLoadingView(view);
    }

    @SuppressLint({})
    public boolean isActivityAlive() {
        if(isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            // Activity.isDestroyed exists only from API 17, so older versions rely on the added
            // and finishing checks alone.
            if(Build.VERSION.SDK_INT < 17 || Build.VERSION.SDK_INT >= 17 && !getActivity().isDestroyed())
                return true;
        }
        return false;
    }

    public void setToolbarElevation(float viewElevation) {
        // View elevation needs API 21, so earlier versions return without change.
        if(Build.VERSION.SDK_INT < 21)
            return;

        if(getSupportActionBarSafe() == null)
            return;

        getSupportActionBarSafe().setElevation(viewElevation);
    }

    public void setViewElevation(@NonNull View view, float viewElevation) {
        if(Build.VERSION.SDK_INT < 21)
            return;

        view.setElevation(viewElevation);
    }

    /**
     * Gives the new receiver to a dialog already in the fragment manager under this tag, and
     * returns null when none has it; the cast to D is unchecked, so a wrong type fails only where
     * the result is used.
     */
    public <D extends BottomSheetDialogFragmentBase> D getBottomSheetDialog(String tag, ResultReceiverIon resultReceiver) {
        BottomSheetDialogFragmentBase dialog = (BottomSheetDialogFragmentBase) getFragmentManager().findFragmentByTag(tag);

        if(dialog != null)
            dialog.setResultReceiver(resultReceiver);

        return (D) dialog;
    }

    public boolean canRestoreState() {
        return false;
    }

    /**
     * Back press forwarded by the host; true when the fragment consumed it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Asked by the old main screen whether the fragment finishes by itself; false by default.
     */
    public boolean finish() {
        return false;
    }

    /**
     * Main-thread subscriber; it is final so subclasses override onProfileAdded instead and cannot
     * change the event wiring.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onProfileAddedEvent(ProfileManager.ProfileAddedEvent profileAddedEvent) {
        onProfileAdded(profileAddedEvent.profile);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onProfileChangeEvent(ProfileManager.ProfileChangeEvent profileChangeEvent) {
        onProfileChanged(profileChangeEvent.previousProfile, profileChangeEvent.newProfile);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onProfileDeletedEvent(ProfileManager.ProfileDeletedEvent profileDeletedEvent) {
        onProfileDeleted(profileDeletedEvent.profile);
    }

    public void onProfileDeleted(@NonNull Profile profile) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onProfileStatusChangedEvent(ProfileManager.ProfileStatusChangedEvent profileStatusChangedEvent) {
        onProfileStatusChanged(profileStatusChangedEvent.profile);
    }

    public <D extends DialogFragmentBase> D getDialogFragment(String tag, ResultReceiverIon resultReceiver) {
        DialogFragmentBase dialog = (DialogFragmentBase) getFragmentManager().findFragmentByTag(tag);

        if(dialog != null)
            dialog.setResultReceiver(resultReceiver);

        return (D) dialog;
    }

    public ActionBar getSupportActionBarSafe() {
        if(!isActivityAlive())
            return null;

        // Assumes an AppCompatActivity host; any other activity type throws ClassCastException
        // here.
        return getActivity() != null ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    public View getContentView() {
        return contentView;
    }

    public void invalidateMenu() {
        if(getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    public boolean isLoadingVisible() {
        // Returns false both when no loading view was ever set up and when it is hidden.
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }
}
