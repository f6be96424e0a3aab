package br.com.fentanix.libraries.ionmodules.dialog;

import android.view.View;

class CustomDialog$2 implements View.OnClickListener {

    CustomDialog dialog;

    @Override
    public void onClick(View view) {
        if (!(!(dialog.clickListener != null) || !dialog.clickListener.onNegativeClick())) {
            return;
        } else {
            dialog.dismiss();
            return;
        }
    }

}
