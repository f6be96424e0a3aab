// Stand-in for the not-served library com.edwardvanraak:MaterialBarcodeScanner
// (MaterialBarcodeScannerBuilder): collects the scanner options (activity, camera facing, bleep,
// auto focus, text, result listener) and builds the MaterialBarcodeScanner.
package com.edwardvanraak.materialbarcodescanner;

import android.app.Activity;

public class MaterialBarcodeScannerBuilder {

    private Activity activity;
    private boolean backfacingCamera;
    private boolean bleepEnabled;
    private boolean autoFocusEnabled;
    private String text;
    private MaterialBarcodeScanner.OnResultListener onResultListener;

    public MaterialBarcodeScannerBuilder() {
    }

    public MaterialBarcodeScannerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialBarcodeScannerBuilder withBackfacingCamera() {
        this.backfacingCamera = true;
        return this;
    }

    public MaterialBarcodeScannerBuilder withBleepEnabled(boolean enabled) {
        this.bleepEnabled = enabled;
        return this;
    }

    public MaterialBarcodeScannerBuilder withEnableAutoFocus(boolean enabled) {
        this.autoFocusEnabled = enabled;
        return this;
    }

    public MaterialBarcodeScannerBuilder withText(String text) {
        this.text = text;
        return this;
    }

    public MaterialBarcodeScannerBuilder withResultListener(MaterialBarcodeScanner.OnResultListener listener) {
        this.onResultListener = listener;
        return this;
    }

    /**
     * build only checks for an activity and wraps this builder. It sets up no barcode detector or
     * camera source, unlike the library's build, which prepares both before it returns the
     * scanner.
     */
    public MaterialBarcodeScanner build() {
        if (activity == null) {
            throw new RuntimeException("Please pass an activity to the MaterialBarcodeScannerBuilder");
        }
        return new MaterialBarcodeScanner(this);
    }

    Activity getActivity() {
        return activity;
    }

    String getText() {
        return text;
    }
}
