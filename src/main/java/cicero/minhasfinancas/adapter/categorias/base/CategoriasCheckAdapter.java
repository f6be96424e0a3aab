/*
 * Turns a flat list, in which each category is followed by its subcategories, into checkable
 * section rows and subcategory rows. buildItems records on each section the index range of its
 * children. onItemChecked keeps each section's checked count in step for single checks,
 * onSectionCheckedState for the section's own check box, and clearSelection and selectAll for bulk
 * changes. Check events reach the adapter's handler first and then the listener given to
 * setCheckedListener.
 */
package cicero.minhasfinancas.adapter.categorias.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.adapter.base.CheckerAdapter;
import cicero.minhasfinancas.adapter.categorias.model.BaseItemCategory;
import cicero.minhasfinancas.adapter.categorias.model.ItemSubcategory;
import cicero.minhasfinancas.adapter.categorias.model.SectionCategory;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.SubcategoriaBase;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.views.PinnedSectionListView;
import cicero.minhasfinancas.views.row.ItemSectionCategoryRowView;
import cicero.minhasfinancas.views.row.ItemSectionCategoryRowView_;
import cicero.minhasfinancas.views.row.RowView;
import cicero.minhasfinancas.views.row.SectionCategoryRowView;
import cicero.minhasfinancas.views.row.SectionCategoryRowView_;

import java.util.ArrayList;
import java.util.List;

public abstract class CategoriasCheckAdapter <S extends SubcategoriaBase, F extends Filtro> extends CheckerAdapter<BaseItemCategory, F> implements PinnedSectionListView.PinnedSectionListAdapter {

    private OnItemCheckedListener<BaseItemCategory> callerCheckedListener;
    private int sectionCount = 0;

    public CategoriasCheckAdapter(@NonNull Activity context, @NonNull LoaderManager loaderManager, int loaderId) {
        super(context, loaderManager, loaderId);
        // The parent listener is taken over here so section counts update first; callers'
        // listeners go to callerCheckedListener through the setCheckedListener override.
        super.setCheckedListener((parent, position, item, check, selectedCount) -> onItemChecked(parent, position, item, check, selectedCount));
    }

    /**
     * Must return each category followed directly by its subcategories; buildItems starts a new
     * section at every entry that is not a SubcategoriaBase.
     */
    protected abstract List<CategoriaBase> loadCategories(F filtro);

    /**
     * Counts over the inclusive child range; a section with no children has lastChild one below
     * firstChild, so the loop never runs and the count is 0.
     */
    private void updateCheckedCount(SectionCategory categoria) {
        int checkedCount = 0;

        for(int i = categoria.getFirstChild(); i <= categoria.getLastChild(); ++i) {
            BaseItemCategory item = getItem(i);
            if(item.asItem().isChecked()) {
                ++checkedCount;
            }
        }

        categoria.setCheckedCount(checkedCount);
    }

    // checkedState 0 checks every child of the section, 1 unchecks them all
    private void onSectionCheckedState(View view, SectionCategory categoria, int checkedState) {
        ArrayList<BaseItemCategory> selected;
        int i;

        // Only rows whose state actually changes are passed on; any checkedState other than 0 or 1
        // changes nothing.
        if(checkedState == 0) {
            selected = new ArrayList<>();
            for(i = categoria.getFirstChild(); i <= categoria.getLastChild(); ++i)
                if(!getItem(i).asItem().isChecked())
                    selected.add(getItem(i));

            categoria.setCheckedCount(categoria.getChildCount());
            selectItems(selected);
        } else if(checkedState == 1) {
            selected = new ArrayList<>();
            for(i = categoria.getFirstChild(); i <= categoria.getLastChild(); ++i)
                if (getItem(i).asItem().isChecked())
                    selected.add(getItem(i));

            categoria.setCheckedCount(0);
            deselect(selected);
        }
    }

    private void onItemChecked(View view, int position, BaseItemCategory item, boolean checked, int selectedCount) {
        // A null item skips the count update but is still forwarded to the caller's listener.
        if(item != null) {
            // An item's section position is its section's list index, so this returns the owning
            // section row.
            SectionCategory categoria = getItem(item.getSectionPosition()).asSection();
            if(checked) {
                categoria.setCheckedCount(categoria.getCheckedCount() + 1);
            } else {
                categoria.setCheckedCount(categoria.getCheckedCount() - 1);
            }
            notifyDataSetChanged();
        }

        if(callerCheckedListener != null)
            callerCheckedListener.onItemChecked(view, position, item, checked, selectedCount);
    }

    /**
     * Example: [C1, S1a, S1b, C2, S2a] puts C1 at 0 with children 1..2 and C2 at 3 with child 4;
     * the sections get sectionPosition 0 and 1.
     */
    private List<BaseItemCategory> buildItems(List<CategoriaBase> categories) {
        List<BaseItemCategory> items = new ArrayList();

        sectionCount = 0;
        for(int i = 0, j; i < categories.size(); ++i) {
            CategoriaBase categoria = categories.get(i);
            SectionCategory<CategoriaBase> section = new SectionCategory(categoria);

            section.setSectionPosition(sectionCount);

            section.setPosition(items.size());
            section.setFirstChild(section.getPosition() + 1);
            items.add(section);
            sectionCount++;

            for(j = i + 1; j < categories.size(); ++j) {
                CategoriaBase subcategoria = categories.get(j);
                if (subcategoria instanceof SubcategoriaBase) {
                    // When the last entry is a subcategory, moving i to it ends the outer loop
                    // instead of revisiting those subcategories as new sections.
                    if(j + 1 >= categories.size())
                        i = j;
                    ItemSubcategory<SubcategoriaBase> item = new ItemSubcategory((SubcategoriaBase) subcategoria);
                    item.setSectionPosition(section.getPosition());
                    item.setPosition(items.size());
                    items.add(item);
                    section.setChildCount(section.getChildCount() + 1);
                } else  {
                    // Steps back one so that the outer ++i lands on this category and opens its
                    // section.
                    i = j - 1;
                    break;
                }
            }

            section.setLastChild(items.size() - 1);
        }

        return items;
    }

    @Override
    protected final List<BaseItemCategory> queryItems(F filtro) {
        // Declared final so every subclass goes through buildItems; subclasses supply data through
        // loadCategories.
        return buildItems(loadCategories(filtro));
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, BaseItemCategory item) {
        RowView rowView;

        if(item.getViewType() == 1) {
            SectionCategoryRowView view;

            if(convertView == null) {
                view = SectionCategoryRowView_.build(getContext());
                rowView = view;
            } else {
                view = (SectionCategoryRowView) RowView.fromView(convertView);
                rowView = view;
            }

            SectionCategory section = item.asSection();
            // -1 is the initial count, so children are counted the first time a section is drawn;
            // later changes adjust the count directly.
            if(section.getCheckedCount() == -1) {
                updateCheckedCount(item.asSection());
            }

            view.bind(section, position);
            // Set again on every bind because a recycled view may now show a different section.
            view.setOnCheckedChangeStateListener((v, categoria, checkedState) -> onSectionCheckedState(v, categoria, checkedState));
        } else {
            ItemSectionCategoryRowView view;

            if(convertView == null) {
                view = ItemSectionCategoryRowView_.build(getContext());
                rowView = view;
            } else {
                view = (ItemSectionCategoryRowView) convertView;
                rowView = view;
            }

            view.bind(item.asItem(), position);
        }

        return rowView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end is clamped to the last row, so the request still gets a type.
        if(position >= getCount()) {
            position = getCount() - 1;
        }

        return getItem(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void clearSelection() {
        // After the parent clears the selection, each section count is set to 0 without walking
        // the children.
        super.clearSelection();

        for(int i = 0; i < getCount(); ++i) {
            if(getItem(i).getViewType() == 1) {
                getItem(i).asSection().setCheckedCount(0);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void selectAll() {
        super.selectAll();

        for(int i = 0; i < getCount(); ++i) {
            if(getItem(i).getViewType() == 1) {
                SectionCategory category = getItem(i).asSection();
                category.setCheckedCount(category.getChildCount());
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void setCheckedListener(OnItemCheckedListener<BaseItemCategory> checkedListener) {
        // Stores the caller's listener and leaves the parent's listener bound to onItemChecked.
        this.callerCheckedListener = checkedListener;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    /**
     * ItemSubcategory equality compares only the wrapped subcategory, so these new wrappers equal
     * loaded rows that hold the same subcategories.
     */
    public void setSubcategories(ArrayList<S> subcategorias) {
        ArrayList<BaseItemCategory> selected = new ArrayList<>();
        for(S subcategoria : subcategorias) {
            selected.add(new ItemSubcategory(subcategoria));
        }

        setSelected(selected);
    }

    /**
     * Keeps only subcategory rows from the selection and skips sections.
     */
    public final ArrayList<S> getSubcategoryList() {
        ArrayList<S> subcategorias = new ArrayList<>();
        for(BaseItemCategory item : getSelected()) {
            if(item.getViewType() == 0)
                subcategorias.add((S) item.asItem().getSubcategory());
        }
        return subcategorias;
    }

    public final ArrayList<S> getSubcategories() {
        ArrayList<S> subcategorias = new ArrayList<>();

        for(BaseItemCategory item : getItems()) {
            if(item.getViewType() == 0) {
                subcategorias.add((S) item.asItem().getSubcategory());
            }
        }

        return subcategorias;
    }
}
