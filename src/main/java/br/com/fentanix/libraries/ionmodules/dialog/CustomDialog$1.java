package br.com.fentanix.libraries.ionmodules.dialog;

import android.view.View;

class CustomDialog$1 implements View.OnClickListener {

    CustomDialog dialog;

    @Override
    public void onClick(View view) {
        if (!(!(dialog.clickListener != null) || !dialog.clickListener.onPositiveClick())) {
            return;
        } else {
            dialog.dismiss();
            return;
        }
    }

}
