/*
 * Form for creating or editing an income type. A "tipo" extra switches to edit mode and fills in
 * the name. Tapping the colour swatch opens a picker dialog that writes the chosen colour into the
 * entity and repaints the swatch. Saving cleans the name, rejects empty or duplicate names,
 * capitalises the first letter, stores the default flag, then inserts or updates through
 * TiposGanho and returns the entity with RESULT_OK. Back and cancel return RESULT_CANCELED.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.TiposGanho;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.entity.TipoGanho;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.views.colorpicker.ColorPicker;
import cicero.minhasfinancas.views.colorpicker.SaturationBar;
import cicero.minhasfinancas.views.colorpicker.ValueBar;

public class ActTipoGanhoAdicionar extends ActBase implements View.OnClickListener {
    EditText txtNome;
    Button btnCancelar, btnSalvar;
    CheckBox chkLoadInNewGain;

    TiposGanho oTiposGanho = null;
    /**
     * The entity being created or edited; the picked colour is stored in it straight away and
     * saved only when the form is saved.
     */
    TipoGanho oTipoGanho = null;
    LinearLayout linearNovaCategoria;

    FrameLayout color;

    /**
     * Chooses between Salvar and Atualizar and changes how the duplicate-name check treats the
     * current name.
     */
    boolean isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_novo_tipo_ganho_dialog);

        isNotTitle = true;

        this.txtNome = (EditText) this.findViewById(R.id.txtNomeCategoria);
        this.btnSalvar = (Button) this.findViewById(R.id.btnSalvar);
        this.btnCancelar = (Button) this.findViewById(R.id.btnCancelar);
        chkLoadInNewGain = (CheckBox) this.findViewById(R.id.chkLoadInNewGain);
        linearNovaCategoria = (LinearLayout) this.findViewById(R.id.linearNovaCategoria);
        color = (FrameLayout) this.findViewById(R.id.colorFrame);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("tipo"))
                this.oTipoGanho = (TipoGanho) extras.get("tipo");
        }

        // Without an extra a fresh TipoGanho is used, so the swatch starts with that object's
        // default colour.
        if (oTipoGanho == null) {
            oTipoGanho = new TipoGanho();
        } else {
            isEdit = true;
            txtNome.setText(oTipoGanho.getNome());
        }

        // Rounded swatch with a 5-pixel corner radius, painted with the current colour; the same
        // drawable is rebuilt after a pick.
        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setShape(GradientDrawable.RECTANGLE);
        mDrawable.setCornerRadius((float) 5.0);
        mDrawable.setColor(oTipoGanho.getColor());
        color.setBackgroundDrawable(mDrawable);

        color.setOnClickListener(this);
        this.btnSalvar.setOnClickListener(this);
        this.btnCancelar.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    private void showDialogColor() {
        final Dialog dialogColor = new Dialog(this, R.style.RoundedDialogTheme);
        dialogColor.setContentView(R.layout.dialog_color_picker);

        ColorPicker colorPicker = (ColorPicker) dialogColor.findViewById(R.id.colorPicker);
        ValueBar valueBar = (ValueBar) dialogColor.findViewById(R.id.valuebar);
        SaturationBar saturationBar = (SaturationBar) dialogColor.findViewById(R.id.saturationbar);

        // Links the value and saturation bars to the picker, so moving them changes its colour.
        colorPicker.addValueBar(valueBar);
        colorPicker.addSaturationBar(saturationBar);

        Button btnButton1 = (Button) dialogColor.findViewById(R.id.btnButton1);
        Button btnButton2 = (Button) dialogColor.findViewById(R.id.btnButton2);

        btnButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The colour is committed only through the first button; the second button closes
                // the dialog and leaves the entity unchanged.
                oTipoGanho.setColor(colorPicker.getColor());

                GradientDrawable mDrawable = new GradientDrawable();
                mDrawable.setShape(GradientDrawable.RECTANGLE);
                mDrawable.setCornerRadius((float) 5.0);
                mDrawable.setColor(oTipoGanho.getColor());
                color.setBackgroundDrawable(mDrawable);

                dialogColor.dismiss();
            }
        });

        btnButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogColor.dismiss();
            }
        });

        // Both centre colours start at the current colour, so the picker opens showing the
        // existing choice.
        colorPicker.setNewCenterColor(this.oTipoGanho.getColor());
        colorPicker.setOldCenterColor(this.oTipoGanho.getColor());
        dialogColor.show();
    }

    private void SalvarCategoria(TipoGanho pTipoGanhoa) {
        TiposGanho oTiposGanhoDAO = new TiposGanho();

        try {
            // A new type is inserted, and an existing one is updated.
            if (!isEdit)
                oTiposGanhoDAO.Salvar(pTipoGanhoa);
            else
                oTiposGanhoDAO.Atualizar(pTipoGanhoa);

            oTiposGanhoDAO.Dispose();

            MFToast toast = new MFToast(ActTipoGanhoAdicionar.this, MFToast.SHORT);
            toast.setTextMessage(App.getResourceString(R.string.tipo_salvo));
            toast.show();

            // The launching intent is reused as the result, with the saved entity under "tipo",
            // the same key onCreate reads.
            Intent data = getIntent();
            data.putExtra("tipo", pTipoGanhoa);

            this.setResult(Activity.RESULT_OK, data);
            finish();
        } catch (Exception e) {
            MFDialog dialog = new MFDialog(ActTipoGanhoAdicionar.this);

            dialog.setTextButton1(R.string.ok);
            dialog.setTextTitle(R.string.error);
            dialog.setIdIcon(R.drawable.ic_error);
            dialog.setTextMessageStr(e.getMessage());

            dialog.show();
        } finally {
            oTiposGanhoDAO.Dispose();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == color) {
            showDialogColor();
        } else if (v == btnCancelar) {
            this.onBackPressed();
        } else if (v == btnSalvar) {
            // The trimmed, quote-stripped name is written back into the field, so the checks and
            // the save use the same text.
            txtNome.setText(DataParameter.stripQuotes(txtNome.getText().toString().trim()));
            if (txtNome.getText().toString().equals("")) {
                txtNome.setError(getString(R.string.obrigatorio));
                App.animate(ActTipoGanhoAdicionar.this, txtNome, R.anim.shake);
            } else {
                TiposGanho tiposGanho = new TiposGanho();

                // In edit mode the lookup runs only when the name changed. For example, re-saving
                // "Salário" unchanged passes, while renaming it to a name that already exists is
                // rejected; new types are always looked up.
                if ((isEdit && !oTipoGanho.getNome().equals(txtNome.getText().toString()) && tiposGanho.NameExists(txtNome.getText().toString()))
                        || (!isEdit && tiposGanho.NameExists(txtNome.getText().toString()))) {
                    tiposGanho.Dispose();

                    txtNome.setError(getString(R.string.tipo_existente));
                    App.showAppMsg(ActTipoGanhoAdicionar.this, getString(R.string.tipo_existente), Style.ALERT);
                } else {
                    tiposGanho.Dispose();
                    // Upper-cases only the first character and copies the rest as typed, e.g.
                    // "bônus extra" becomes "Bônus extra"; charAt(0) always finds a character
                    // because empty names were rejected above.
                    Character pLetra = txtNome.getText().toString().charAt(0);
                    String nome = pLetra.toString().toUpperCase();
                    String nomeEidtText = txtNome.getText().toString();
                    for (int i = 1; i < nomeEidtText.length(); i++) {
                        nome += nomeEidtText.charAt(i);
                    }
                    oTipoGanho.setNome(nome);
                    oTipoGanho.setPadrao(chkLoadInNewGain.isChecked());

                    this.SalvarCategoria(oTipoGanho);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard opened for the name field before the activity is torn down.
        App.HideSoftKeyboard(txtNome);
        super.onDestroy();
    }
}
