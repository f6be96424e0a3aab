package cicero.minhasfinancas.entity.filtro;

/** Goals filter settings */
public class FiltroSonhos extends Filtro {

    private boolean showAchieved;
    private boolean showPending;
    /**
     * 0 until set; the caller decides what each index means.
     */
    private int sortIndex;
    /**
     * null means no goal value filter.
     */
    private Long goalValue;

    public Long getGoalValue() {
        return goalValue;
    }

    public boolean isShowAchieved() {
        return showAchieved;
    }

    public boolean isShowPending() {
        return showPending;
    }

    public void setShowAchieved(boolean showAchieved) {
        this.showAchieved = showAchieved;
    }

    public void setShowPending(boolean showPending) {
        this.showPending = showPending;
    }

    public void setGoalValue(Long value) {
        goalValue = value;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    // Fields the dreams queries read under these names.

    private boolean incluirNenhum;

    /**
     * The dream id is kept in the card id, as findSonhoById sets it.
     */
    public Long getId() {
        return getCardId();
    }

    public void setId(Long id) {
        setCardId(id);
    }

    /**
     * The document id is looked up through the search value.
     */
    public String getDocumentId() {
        return getSearchValue();
    }

    public void setDocumentId(String documentId) {
        setSearchValue(documentId);
    }

    public boolean includeNone() {
        return incluirNenhum;
    }

    public void setIncluirNenhum(boolean incluirNenhum) {
        this.incluirNenhum = incluirNenhum;
    }

    /**
     * Only active dreams: those not yet realized.
     */
    public void setApenasAtivos(boolean apenasAtivos) {
        setShowAchieved(apenasAtivos);
    }
}
