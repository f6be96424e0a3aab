// Stand-in for the camera helper MagicalCamera that the app takes from the not-served library
// com.edwardvanraak:MaterialBarcodeScanner's package. takePhoto() asks the system camera app for a
// picture (with this host's lack of a camera, none answers and nothing starts); the app's own
// subclass reads the picture returned to onActivityResult. Rotation helpers: the orientation of the
// last photo and rotating a bitmap.
package com.edwardvanraak.materialbarcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import java.io.File;

public class MagicalCamera {

    /** Request code of the picture taken with the camera app. */
    public static final int TAKE_PHOTO = 0;

    public static final int ORIENTATION_ROTATE_NORMAL = 0;

    private final Activity activity;
    private String photoPath;

    public MagicalCamera(Activity activity, int resizePhoto) {
        this.activity = activity;
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, TAKE_PHOTO);
        }
    }

    public String getPhotoPath() {
        return photoPath();
    }

    /**
     * The rotation of the last photo (ORIENTATION_ROTATE_*). The camera app hands back a thumbnail,
     * which carries no EXIF data, and no photo file is kept, so it is taken as not rotated.
     */
    public static int getOrientation(boolean fullImage) {
        return ORIENTATION_ROTATE_NORMAL;
    }

    public static Bitmap rotatePicture(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Activities create this in a field initializer, before they have a context: the path is
    // resolved on first use.
    private String photoPath() {
        if (photoPath == null) {
            photoPath = new File(activity.getCacheDir() == null ? new File(".") : activity.getCacheDir(), "MagicalCamera").getPath();
        }
        return photoPath;
    }
}
