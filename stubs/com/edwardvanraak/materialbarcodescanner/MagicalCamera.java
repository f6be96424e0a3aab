// Stand-in for the camera helper MagicalCamera that the app takes from the not-served library
// com.edwardvanraak:MaterialBarcodeScanner's package. takePhoto() asks the system camera app for a
// picture (with this host's lack of a camera, none answers and nothing starts); resultPhoto() takes
// the picture returned to onActivityResult. Rotation helpers: the EXIF orientation of the last
// photo file and rotating a bitmap.
package com.edwardvanraak.materialbarcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class MagicalCamera {

    /** Request code of the picture taken with the camera app. */
    public static final int TAKE_PHOTO = 0;

    public static final int ORIENTATION_ROTATE_NORMAL = 0;
    public static final int ORIENTATION_ROTATE_90 = 1;
    public static final int ORIENTATION_ROTATE_180 = 2;
    public static final int ORIENTATION_ROTATE_270 = 3;

    private static String lastPhotoPath;

    private final Activity activity;
    private final int resizePhoto;
    private String photoPath;
    private Bitmap photo;

    public MagicalCamera(Activity activity, int resizePhoto) {
        this.activity = activity;
        this.resizePhoto = resizePhoto;
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, TAKE_PHOTO);
        }
    }

    /** Takes the picture the camera app returned (scaled to resizePhoto percent, at most 100). */
    public void resultPhoto(int requestCode, int resultCode, Intent data, boolean landscape) {
        if (resultCode != Activity.RESULT_OK || requestCode != TAKE_PHOTO) return;
        Bitmap bitmap = null;
        if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (new File(photoPath()).isFile()) {
            bitmap = BitmapFactory.decodeFile(photoPath());
        }
        if (bitmap == null) return;
        int percent = resizePhoto <= 0 || resizePhoto > 100 ? 100 : resizePhoto;
        if (percent < 100) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * percent / 100),
                    Math.max(1, bitmap.getHeight() * percent / 100), true);
        }
        if (landscape && bitmap.getHeight() > bitmap.getWidth()) {
            bitmap = rotatePicture(bitmap, 90f);
        }
        photo = bitmap;
        lastPhotoPath = photoPath();
    }

    public String getPhotoPath() {
        return photoPath();
    }

    /**
     * The rotation of the last photo file from its EXIF data (ORIENTATION_ROTATE_*). A thumbnail
     * (not the full image) carries no EXIF data, so it is taken as not rotated.
     */
    public static int getOrientation(boolean fullImage) {
        if (!fullImage || lastPhotoPath == null || !new File(lastPhotoPath).isFile()) {
            return ORIENTATION_ROTATE_NORMAL;
        }
        try {
            int o = new ExifInterface(lastPhotoPath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90: return ORIENTATION_ROTATE_90;
                case ExifInterface.ORIENTATION_ROTATE_180: return ORIENTATION_ROTATE_180;
                case ExifInterface.ORIENTATION_ROTATE_270: return ORIENTATION_ROTATE_270;
                default: return ORIENTATION_ROTATE_NORMAL;
            }
        } catch (IOException e) {
            return ORIENTATION_ROTATE_NORMAL;
        }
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
