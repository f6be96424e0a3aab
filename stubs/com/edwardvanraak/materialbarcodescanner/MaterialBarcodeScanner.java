// Stand-in for the not-served library com.edwardvanraak:MaterialBarcodeScanner (MaterialBarcodeScanner):
// scans a barcode with the camera and hands it to the result listener. This host has no camera, so
// startScan() only tells the user (a toast with the scanner's text) and no barcode is ever reported.
package com.edwardvanraak.materialbarcodescanner;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;

public class MaterialBarcodeScanner {

    public interface OnResultListener {
        void onResult(Barcode barcode);
    }

    private final MaterialBarcodeScannerBuilder builder;

    public MaterialBarcodeScanner(MaterialBarcodeScannerBuilder builder) {
        this.builder = builder;
    }

    /**
     * Only shows a toast, while the library's startScan opens its camera scanning screen and
     * reports barcodes to the result listener.
     */
    public void startScan() {
        Activity activity = builder.getActivity();
        if (activity == null) {
            throw new RuntimeException("Could not start scan: Activity reference lost (please rebuild the MaterialBarcodeScanner before calling startScan)");
        }
        boolean hasCamera = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        String text = builder.getText() == null ? "" : builder.getText() + ": ";
        Toast.makeText(activity, text + (hasCamera ? "leitor indisponível" : "nenhuma câmera disponível"),
                Toast.LENGTH_LONG).show();
    }
}
