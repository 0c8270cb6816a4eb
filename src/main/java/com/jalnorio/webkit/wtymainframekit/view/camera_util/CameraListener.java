/*
 * The callbacks through which CameraHelper reports an opened camera, each preview frame in NV21,
 * closing, and failures while opening, attaching the surface or recording.
 */
package com.jalnorio.webkit.wtymainframekit.view.camera_util;

import android.hardware.Camera;

/**
 * What CameraHelper tells of the camera it runs.
 */
public interface CameraListener {
    /**
     * displayOrientation is in degrees, from 0 to 270 in steps of 90; isMirror is true for a
     * front-facing camera.
     */
    void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror);

    void onPreview(byte[] data, Camera camera);

    void onCameraClosed();

    void onCameraError(Exception e);

    void onCameraConfigurationChanged(int cameraID, int displayOrientation);
}
