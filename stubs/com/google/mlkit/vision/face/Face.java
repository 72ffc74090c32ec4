// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which is not served:
// a detected face.
package com.google.mlkit.vision.face;

public class Face {

    Face() {
    }
}
