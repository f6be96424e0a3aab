package cicero.minhasfinancas.adapter.categorias.model;

/**
 * Common base for list rows: viewType 1 is a section, 0 a subcategory item, -1 unset. Serializable,
 * as the check adapter keeps the selected rows in the screen's saved state.
 */
public class BaseItemCategory implements java.io.Serializable {

    protected int viewType = -1;
    private int position;
    private int sectionPosition;

    public int getPosition() {
        return position;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Casts with no check; call only after checking the view type.
     */
    public ItemSubcategory asItem() {
        return (ItemSubcategory) this;
    }

    public SectionCategory asSection() {
        return (SectionCategory) this;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }
}
