// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which is not served:
// an image made from a bitmap.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {

    private InputImage() {
    }

    /**
     * Bitmap and rotation are dropped; the real image keeps them.
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage();
    }
}
