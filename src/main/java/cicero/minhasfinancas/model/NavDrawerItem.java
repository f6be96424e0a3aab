/*
 * Holds the data for one navigation drawer entry: a title, an int icon, a counter text with its
 * visibility flag, a separator flag, a bloqVisible flag and a position. The three constructors
 * differ only in which optional flag they set. Fields a constructor skips keep their defaults, so
 * the counter text is "0" and hidden, and the separator and bloqVisible flags are false.
 */
package cicero.minhasfinancas.model;

public class NavDrawerItem {

    private String title = null;
    private int icon = 0;
    private String count = "0";
    // boolean to set visiblity of the counter
    private boolean isCounterVisible = false;
    private boolean separator = false;
    private boolean bloqVisible = false;
    /**
     * Set only through the constructors; there is no setter, so the position is fixed once the
     * item is built.
     */
    private int position = 0;

    public NavDrawerItem(){ }

    public NavDrawerItem(int position, String title, int icon, boolean separator){
        this.title = title;
        this.icon = icon;
        this.separator = separator;
        this.position = position;
    }

    /**
     * Use this form when the counter matters; count is any text and is stored as given, not
     * computed.
     */
    public NavDrawerItem(int position, String title, int icon, boolean isCounterVisible, String count, boolean separator){
        this.title = title;
        this.icon = icon;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
        this.separator = separator;
        this.position = position;
    }

    public NavDrawerItem(int position, String title, int icon, boolean isBloqVisible, boolean separator){
        this.title = title;
        this.icon = icon;
        this.bloqVisible = isBloqVisible;
        this.separator = separator;
        this.position = position;
    }

    public boolean isBloqVisible() {
        return bloqVisible;
    }
    public void setBloqVisible(boolean bloqVisible) {
        this.bloqVisible = bloqVisible;
    }
    public String getTitle(){
        return this.title;
    }

    public int getIcon(){
        return this.icon;
    }

    public String getCount(){
        return this.count;
    }

    public boolean getCounterVisibility(){
        return this.isCounterVisible;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setIcon(int icon){
        this.icon = icon;
    }

    public void setCount(String count){
        this.count = count;
    }

    public boolean isSeparator() {
        return separator;
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }

    public void setCounterVisibility(boolean isCounterVisible){
        this.isCounterVisible = isCounterVisible;
    }

    public int getPosition() {
        return position;
    }
}
