/*
 * Wraps a Spinner so that selections made in code can be told apart from user choices. Only user
 * choices, or code selections that ask to notify, reach a typed listener. One flag,
 * ignoreSelection, is set before the manager changes the selection. The next onItemSelected
 * callback clears the flag, and it forwards the item only when the flag was clear. Items are read
 * from the adapter and cast to T unchecked.
 */
package cicero.minhasfinancas.views.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class SpinnerManager<T> {
    private Spinner spinner;
    private boolean ignoreSelection;
    /**
     * Shared by all instances and counted up in each constructor; the new count is passed to
     * onInstanceRegistered.
     */
    private static int instanceCount;

    private OnItemSelectedListener<T> listener;

    public SpinnerManager(Spinner spinner) {
        this(spinner, true);
    }

    /**
     * Takes a plain View so callers can pass a view found by id; anything other than a Spinner
     * throws at once. With ignoreSelection true, the first selection callback after construction
     * is not forwarded.
     */
    public SpinnerManager(View spinner, boolean ignoreSelection) {
        if (!(spinner instanceof Spinner)) {
            throw new RuntimeException("'spinner' parameter musts be a Spinner instance");
        }

        this.spinner = (Spinner) spinner;
        this.ignoreSelection = ignoreSelection;

        onInstanceRegistered(++instanceCount);

        this.spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                synchronized (SpinnerManager.this) {
                    if (getListener() != null) {

                        if (!isIgnoringSelection()) {
                            T selectedItem = getItemAt(i);

                            getListener().onItemChosen(i, selectedItem);
                        }
                    }

                    // Cleared after every callback, forwarded or not, so a set flag swallows
                    // exactly one callback.
                    SpinnerManager.this.ignoreSelection = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void onInstanceRegistered(int instanceNumber) {

    }

    private void selectFirstItem() {
        setSelectionPosition(0, false);
    }

    public SpinnerAdapter getAdapter() {
        return spinner.getAdapter();
    }

    public T getItemAt(int position) {
        return (T) spinner.getAdapter().getItem(position);
    }

    public OnItemSelectedListener<T> getListener() {
        return listener;
    }

    /**
     * Returns null when there is no spinner, adapter or item. When items exist but none is
     * selected, item 0 is returned at once and selected later on the UI thread without notifying
     * the listener.
     */
    public T getSelectedItem() {
        if (spinner == null || spinner.getAdapter() == null || spinner.getAdapter().getCount() == 0) {
            return null;

        } else if (spinner.getSelectedItem() == null) {
            // nothing selected yet: select the first item and return it
            spinner.post(() -> selectFirstItem());
            return getItemAt(0);
        }

        return (T) spinner.getSelectedItem();
    }

    public int getSelectedPosition() {
        return spinner.getSelectedItemPosition();
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public boolean isIgnoringSelection() {
        return ignoreSelection;
    }

    public void setAdapter(SpinnerAdapter adapter) {
        // A new adapter makes the spinner report a selection, so that callback is kept from the
        // listener.
        this.ignoreSelection = true;

        spinner.setAdapter(adapter);
    }

    public void selectItem(T item) {
        selectItemWithNotify(item, false);
    }

    /**
     * A linear scan compares items with equals. The first match wins, and nothing changes if no
     * item matches.
     */
    public void selectItemWithNotify(T item, boolean notifyListener) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            T current = (T) spinner.getAdapter().getItem(i);

            if (current.equals(item)) {
                setSelectionPosition(i, notifyListener);
                break;
            }
        }
    }

    public void setListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Unlike selectItem, this notifies the listener, unless the position is already selected.
     */
    public void selectPosition(int position) {
        setSelectionPosition(position, true);
    }

    /**
     * Returning before the flag is touched matters: the spinner gives no callback for a position
     * it already holds, so a set flag would swallow the user's next real choice instead.
     */
    public void setSelectionPosition(int position, boolean notifyListener) {
        //do nothing when select the same item
        if (position == getSelectedPosition()) {
            return;
        }

        // With notifyListener false the flag is set, so the callback caused by setSelection is
        // dropped; with true it is cleared and the listener gets the item.
        this.ignoreSelection = !notifyListener;

        spinner.setSelection(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        setListener(listener);
    }

    public void setSelectedItem(T item) {
        selectItem(item);
    }

    public void setSelectedItem(T item, boolean notifyListener) {
        selectItemWithNotify(item, notifyListener);
    }

    public void setSelection(int position) {
        selectPosition(position);
    }

    public interface OnItemSelectedListener<Item> {
        void onItemChosen(int position, Item item);
    }
}
