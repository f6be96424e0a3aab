/*
 * Base for the category editing dialogs. Shared setup runs in onCustomViewReady in a fixed order:
 * the subclass reads its arguments, the name field and color button are looked up (their absence
 * throws), then listeners are wired and the subclass binds its category. Picking a color or an
 * icon updates the views. It then calls onColorChanged or onIconChanged so the subclass can copy
 * the value into its entity. Enter or Done on the name field clicks the positive button, and both
 * buttons hide the keyboard first.
 */
package cicero.minhasfinancas.dialog.categoria;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.ColorPickerDialogFragment;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.MfEditText;

import com.maltaisn.icondialog.Icon;
import com.maltaisn.icondialog.IconDialog;
import com.maltaisn.icondialog.IconFilter;
import com.maltaisn.icondialog.IconView;

public abstract class DialogCategoriaBase extends BottomSheetDialogFragmentBase implements
        IconDialog.Callback{

    /**
     * Set to true by subclasses in readCategoryArguments when an existing category is passed in.
     */
    protected boolean editing = false;
    private CircleButton colorButton;
    private IconView iconView;
    private MfEditText categoryName;

    private CheckBox summaryCheckBox;
    /**
     * -1 until applyIcon or a pick sets it; sent to the icon picker as the current selection.
     */
    private int iconId = -1;

    private boolean onNameEditorAction(TextView textView, int actionId, KeyEvent event) {

        //Tecla Enter ou ação "concluído" do teclado
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || actionId == EditorInfo.IME_ACTION_DONE)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Returning false leaves the editor action unconsumed, even after the positive button has
        // been clicked.
        return false;
    }

    /**
     * Permite que seja definida a cor de fundo do botão e do ícone
     *
     * @param color Cor que deve ser aplicada
     */
    private void applyColor(final int color) {

        if (colorButton != null)
            colorButton.setColor(color);

        if (iconView != null)
            iconView.setColor(color);

        // Always reaches the subclass, even when one of the views is missing.
        onColorChanged(color);
    }

    private void showColorPicker(View v) {

        final ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(color -> applyColor(color));
        dialog.showFragment(getChildFragmentManager(), "select_color");
    }

    /**
     * Exibe uma caixa de diálogo para seleção do ícone para a categoria
     */
    private void showIconPicker(View v) {

        // With no fragment manager the picker cannot be shown, so the tap is ignored.
        if (getFragmentManager() == null)
            return;

        // At most one icon can be selected, and the current iconId is preselected.
        int[] selectedIconIds = { iconId };
        IconDialog d = new IconDialog();
        // This fragment implements IconDialog.Callback and is set as the target, so a selection
        // arrives in onIconDialogIconsSelected.
        d.setTargetFragment(this, 1);
        d.setSelectedIcons(selectedIconIds);
        d.setMaxSelection(1, false);
        d.setShowSelectButton(true);
        d.setShowClearButton(false);
        d.setShowHeaders(true, true);
        d.setTitle(2, null);
        d.setSearchEnabled(2, null);

        IconFilter f = (IconFilter) d.getIconFilter();
        f.setIdSearchEnabled(true);

        d.show(getFragmentManager(), "icon_dialog");
    }

    /**
     * Indica que o ícone dessa categoria deve receber o novo ícone
     */
    public void applyIcon(int resId){

        this.iconId = resId;
        iconView.setIcon(resId);
    }

    @Override
    protected void onCustomViewReady(View view, Bundle args) {
        super.onCustomViewReady(view, args);

        // Runs before any view lookup or bindCategory, so subclass fields such as the category and
        // profile id are ready.
        readCategoryArguments();

        categoryName = (MfEditText) findView(R.id.txtNomeCategoria);
        colorButton = (CircleButton) findView(R.id.colorFrame);
        iconView = (IconView) findView(R.id.iconCat);
        iconView.setColorResource(R.color.cyan_700);

        View colorViewIcon = findView(R.id.colorViewIcon);

        summaryCheckBox = (CheckBox) findView(R.id.chekNaoConsiderarResumo);

        // The color button and name field are required; a layout without them fails here instead
        // of failing later.
        if (colorButton == null)
            throw new RuntimeException("Voc\u00ea deve ter uma view para exibi\u00e7\u00e3o da cor no layout informado");

        if (categoryName == null)
            throw new RuntimeException("Voc\u00ea deve ter uma editext chamado de 'txtNomeCategoria' no layout informado");

        categoryName.setOnEditorActionListener((v, actionId, event) -> onNameEditorAction(v, actionId, event));

        //Seleção de cor
        colorButton.setOnClickListener(this::showColorPicker);

        //Lida com eventos da caixa de diálogo de ícones
        if (colorViewIcon != null)
            colorViewIcon.setOnClickListener(this::showIconPicker);

        // Called last, after every view and listener is in place.
        bindCategory();
    }

    /**
     * Chamado para preencher o layout com os valores da categoria
     */
    protected abstract void bindCategory();

    protected void readCategoryArguments(){}

    @Override
    public boolean isNegativeBlocked() {

        UIUtils.hideKeyboard(categoryName);
        return super.isNegativeBlocked();
    }

    @Override
    public boolean isPositiveBlocked() {

        UIUtils.hideKeyboard(categoryName);
        return super.isPositiveBlocked();
    }

    /**
     * Chamado quando o ícone tem seu valor alterado
     * @param iconId Id do ícone
     */
    protected abstract void onIconChanged(Icon i, int iconId);

    @Override
    public void onIconDialogIconsSelected(Icon[] icons) {

        // An empty or null selection leaves the icon unchanged; otherwise only the first icon is
        // used.
        if (icons == null || icons.length <= 0)
            return;

        Icon selectedIcon = icons[0];
        iconId = selectedIcon.getId();
        iconView.setIcon(selectedIcon);

        onIconChanged(selectedIcon, iconId);
    }

    /**
     * Chamado quando a cor tem seu valor alterado
     */
    protected abstract void onColorChanged(int i);

    public CheckBox getSummaryCheckBox() {

        return summaryCheckBox;
    }

    public CircleButton getColorButton() {

        return colorButton;
    }

    public MfEditText getNameField() {

        return categoryName;
    }

    public IconView getIconView() {
        return iconView;
    }
}
