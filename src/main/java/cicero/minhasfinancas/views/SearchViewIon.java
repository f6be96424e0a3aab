/*
 * A SearchView that keeps its own copy of the query text, with single quotes doubled, and relays
 * text changes to a client listener either at once or through a delayed SearchRunnable. setup, run
 * from every constructor, styles the inner text field, builds the runnable and its TaskDelay, and
 * installs an internal OnQueryTextListener on the superclass. setOnQueryTextListener only stores
 * the client listener that this internal one forwards to. When the view is taken from a menu item
 * through fromMenuItem, it also wraps that item's expand and collapse events, so collapsing clears
 * a non-empty query and reports the empty text. The listenOnTextChange flag lets setQuery(String)
 * change the shown text without triggering either path.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.TaskDelay;

public class SearchViewIon extends SearchView {

    /**
     * The menu item's action view is cast directly, so it must be a SearchViewIon. Attaching the
     * item is what makes expandSearch, collapseSearch and collapse-time clearing work.
     */
    public static SearchViewIon fromMenuItem(MenuItem menuItem) {
        SearchViewIon searchViewAndroidO = (SearchViewIon) MenuItemCompat.getActionView(menuItem);
        searchViewAndroidO.setMenuItem(menuItem);
        return searchViewAndroidO;
    }

    /**
     * The query as last seen by the internal listeners, with each ' doubled: typing it's stores
     * it''s. getQuery returns this field rather than the widget text.
     */
    private String             query = "";
    /**
     * False only while setQuery(String) updates the text, so the change event fired by that update
     * is ignored.
     */
    private boolean            listenOnTextChange = true;
    private TaskDelay          searchDelay;
    private SearchRunnable     searchRunnable;

    private MenuItem                  menuItem;
    private View.OnFocusChangeListener               focusChangeListener;
    private MenuItemCompat.OnActionExpandListener    actionExpandListener;
    private SearchView.OnQueryTextListener           queryTextListener;

    private boolean            delayOnTextChange = true;

    private void setup() {
        EditText searchEditText = findViewById(R.id.search_src_text);
        if (searchEditText != null) {
            searchEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            searchEditText.setTypeface(
                ResourcesCompat.getFont(getContext(), R.font.sans_regular)
            );
        }

        // Target of the delayed path. It passes the pending text to the client listener's
        // onQueryTextChange when one is set; submits never go through it.
        searchRunnable = new SearchRunnable(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return (queryTextListener != null && queryTextListener.onQueryTextChange(newText));
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        searchDelay = new TaskDelay(searchRunnable);
        searchDelay.setDelay(500);

        // This runs before the internal listener below is installed, so clearing the text here
        // notifies nobody.
        setQuery("", false);

        super.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("SearchViewIon", "onQueryTextSubmit: " + query);

                // Stores the escaped text but hands the raw text to the client listener.
                SearchViewIon.this.query = query.replaceAll("'", "''");
                return (queryTextListener != null && queryTextListener.onQueryTextSubmit(query));
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if(!listenOnTextChange){
                    return true;
                }

                query = newText.replaceAll("'", "''");

                if(isDelayOnTextChange()) {
                    Log.d("SearchViewIon", "onQueryTextChange delayed: " + System.currentTimeMillis());
                    Log.d("SearchViewIon", "onQueryTextChange delayed: " + newText);
                    // Each change overwrites the pending text, so when searchRunnable runs it
                    // reports the latest text, not the one that started the delay. This branch
                    // returns false.
                    searchRunnable.setPendingQuery(newText);
                    searchDelay.startOrReset();
                }
                else if(queryTextListener != null){
                    Log.d("SearchViewIon", "onQueryTextChange: " + newText);
                    return queryTextListener.onQueryTextChange(newText);
                }

                return false;
            }
        });
    }


    /**
     * Needs a menu item set through fromMenuItem or setMenuItem; otherwise getMenuItem returns
     * null.
     */
    public void expandSearch() {
        getMenuItem().expandActionView();
    }

    public boolean isViewShown() {
        return isShown();
    }
    public boolean isDelayOnTextChange() {
        return delayOnTextChange;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }
    public MenuItemCompat.OnActionExpandListener getOnActionExpandListener() {
        return actionExpandListener;
    }
    @Override
    public View.OnFocusChangeListener getOnFocusChangeListener() {
        return focusChangeListener;
    }
    public OnQueryTextListener getOnQueryTextListener() {
        return queryTextListener;
    }

    public void setEnableDelayOnTextChange(boolean enabled) {
        delayOnTextChange = enabled;
    }

    protected void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;

        if(getMenuItem() != null){
            // Replaces any expand listener already on the item. A client listener set through
            // setOnActionExpandListener is called from inside this wrapper instead.
            getMenuItem().setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Clears the stored query and sends the empty text so the client can reset its
                    // results. A collapse with an already empty query sends nothing.
                    if(!TextUtils.isEmpty(query)) {
                        query = "";

                        if(queryTextListener != null){
                            queryTextListener.onQueryTextChange(query);
                        }
                    }

                    if(actionExpandListener != null){
                        return actionExpandListener.onMenuItemActionCollapse(item);
                    }

                    // True lets the item collapse when no client listener is set.
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if(actionExpandListener != null){
                        return actionExpandListener.onMenuItemActionExpand(item);
                    }

                    return true;
                }
            });
        }
    }
    public void setOnActionExpandListener(MenuItemCompat.OnActionExpandListener onActionExpandListener) {
        this.actionExpandListener = onActionExpandListener;
    }
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
        super.setOnFocusChangeListener(focusChangeListener);
    }
    @Override
    public void setOnQueryTextListener(OnQueryTextListener queryTextListener) {
        this.queryTextListener =  queryTextListener;
    }

    /**
     * Stores the text without doubling quotes, then sets the widget text without submitting, while
     * change events are ignored.
     */
    public void setQuery(String query) {
        this.query = query;

        listenOnTextChange = false;
        setQuery(query, false);
        listenOnTextChange = true;
    }

    public void collapseSearch() {
        getMenuItem().collapseActionView();
    }

    /**
     * Collapses the search only when it is shown and lacks focus, and returns whether it did.
     */
    public boolean collapseIfUnfocused() {
        if(!isFocused() && isViewShown()){
            collapseSearch();
            return true;
        }

        return false;
    }

    @Override
    public String getQuery() {
        return query;
    }


    public SearchViewIon(Context context) {
        super(context);
        setup();
    }
    public SearchViewIon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }
    public SearchViewIon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Holds the latest pending text and is handed to TaskDelay in setup. When run, it posts the
     * listener call to the view's message queue, so the call happens on the UI thread.
     */
    private class SearchRunnable implements Runnable {
        private OnQueryTextListener listener;
        private String query;

        SearchRunnable(OnQueryTextListener listener) {
            this.listener = listener;
        }

        public void setPendingQuery(String query) {
            this.query =  query;
        }

        @Override
        public void run() {
            Log.d("SearchViewIon", "SearchRunnable: " + System.currentTimeMillis());

            if(listener != null) {
                Log.d("SearchViewIon", "SearchRunnable: " + query);
                // The posted runnable reads query only when it executes, so any setPendingQuery
                // made in between decides the text that is delivered.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            Log.d("SearchViewIon", query);
                            listener.onQueryTextChange(query);
                        }
                    }
                });
            }
        }
    }
}
