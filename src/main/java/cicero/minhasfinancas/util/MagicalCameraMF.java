/*
 * Extends MagicalCamera so that taking a photo first checks access to the app's default folder.
 * launchCamera either asks the user to pick that folder and returns false, or starts the camera
 * app with MagicalCamera.TAKE_PHOTO. The activity's result handler then passes TAKE_PHOTO results
 * to handleActivityResult and must handle the folder choice under OPEN_DOCUMENT_REQUEST itself.
 * The image is kept in the bitmap field and read through getBitmap.
 */
package cicero.minhasfinancas.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.manager.AppDirectoryManager;

import com.edwardvanraak.materialbarcodescanner.MagicalCamera;

/**
 * Classe MagicalCamera modificada para tratar a permissão da pasta padrão
 */
public class MagicalCameraMF extends MagicalCamera {

    /**
     * Request code for the folder picker; the activity's result handler must check for 9991 to
     * receive the chosen tree.
     */
    public static int OPEN_DOCUMENT_REQUEST = 9991;

    Bitmap bitmap;
    Activity activity;

    public MagicalCameraMF(Activity activity, int requestCode) {
        super(activity, requestCode);
        this.activity = activity;
    }

    private void startDocumentPicker(final DialogInterface dialogInterface, int which) {
        try {
            // The picker result arrives in the activity's result callback, not here. A device
            // without a document-tree handler gets a toast instead.
            activity.startActivityForResult(FileUtils.openDocumentTreeIntent(), OPEN_DOCUMENT_REQUEST);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.open_document_not_supported, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, boolean fullImage) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MagicalCamera.TAKE_PHOTO) {
                // Without EXTRA_OUTPUT the camera returns its photo as a small Bitmap in the
                // "data" extra, which is what is read here.
                bitmap = (Bitmap) data.getExtras().get("data");
            }
            // The 270-degree rotation applies only when MagicalCamera.getOrientation(fullImage)
            // returns 1.
            if (bitmap != null && MagicalCamera.getOrientation(fullImage) == 1) {
                bitmap = MagicalCamera.rotatePicture(getBitmap(), 270f);
            }
        }

    }

    public boolean launchCamera() {

        // Without permission on the default folder the camera is not opened; the dialog only
        // offers to pick the folder.
        if(!AppDirectoryManager.getInstance().hasPermission()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(R.string.pasta_padrao);
            dialog.setMessage(R.string.info_definir_pasta_padrao_anexos);
            dialog.setPositiveButton(R.string.definir_agora, (dialogInterface, which) -> startDocumentPicker(dialogInterface, which));
            dialog.setNegativeButton(R.string.btn_cancel, null);
            dialog.show();
            return false;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null from resolveActivity means no camera app can handle the intent, and launchCamera
        // then returns false without any message.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(takePictureIntent, MagicalCamera.TAKE_PHOTO);
            return true;
        }

        return false;
    }

}
