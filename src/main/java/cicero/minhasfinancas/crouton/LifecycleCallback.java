package cicero.minhasfinancas.crouton;

/**
 * Interface used to define callbacks for several states of {@link de.keyboardsurfer.android.widget.crouton.Crouton}s lifecycle.
 */
public interface LifecycleCallback {
    /**
     * Gets called after the {@link de.keyboardsurfer.android.widget.crouton.Crouton}
     * {@link android.view.View} has been added to the {@link android.view.ViewGroup}
     */
    void onDisplayed();

    /**
     * Gets called after the {@link de.keyboardsurfer.android.widget.crouton.Crouton}
     * {@link android.view.View} has been removed from the {@link android.view.ViewGroup}
     */
    void onRemoved();
}
