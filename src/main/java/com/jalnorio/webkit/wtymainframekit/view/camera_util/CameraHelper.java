/*
 * Wraps one android.hardware.Camera for a view. It is set up through Builder and then driven with
 * start, record, stopRecorder and release, in that order. start opens the camera, works out the
 * display orientation from the sensor and the display rotation, and picks the supported preview
 * size nearest the view. It then wires the preview to the TextureView, either at once or when its
 * surface appears. Preview frames, opening, closing and failures all go to the CameraListener.
 * Recording lends the camera to a MediaRecorder, and stopRecorder gives it back.
 */
package com.jalnorio.webkit.wtymainframekit.view.camera_util;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Runs one android.hardware.Camera: its preview on a TextureView, its preview frames and video
 * recording, and tells a CameraListener what happens.
 */
public class CameraHelper implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {
    /**
     * This is null before start and again after release.
     */
    private Camera camera;
    /**
     * start sets this before choosing the preview size, because getBestSupportedSize reads it to
     * decide whether to swap the view's width and height.
     */
    private int displayOrientation;
    /**
     * This is non-null only between record and stopRecorder; stopRecorder tests it to skip a
     * second stop.
     */
    private MediaRecorder mediaRecorder;

    private final CameraListener cameraListener;
    private final int specificCameraId;
    private final TextureView previewDisplayView;
    private final Point previewViewSize;
    /**
     * A display rotation step from 0 to 3, which start turns into degrees by multiplying by 90.
     */
    private final int rotation;

    private CameraHelper(Builder builder) {
        cameraListener = builder.cameraListener;
        specificCameraId = builder.specificCameraId;
        previewDisplayView = builder.previewDisplayView;
        previewViewSize = builder.previewViewSize;
        rotation = builder.rotation;
    }

    /**
     * Opens the camera at once and starts its preview, which shows on the texture once its surface
     * exists.
     */
    public void start() {
        try {
            // A failure here, like any other exception in this block, goes to onCameraError
            // instead of being thrown to the caller.
            camera = Camera.open(specificCameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(specificCameraId, info);
            boolean isMirror = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // Front camera example: sensor at 270 and rotation 0 give (360 − 270 % 360) % 360 =
            // 90. Back camera example: sensor at 90 and rotation 1 give (90 − 90 + 360) % 360 = 0.
            int degrees = rotation * 90;
            // A front camera's image is mirrored, so its orientation turns the other way.
            displayOrientation = isMirror
                    ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(displayOrientation);

            Camera.Parameters parameters = camera.getParameters();
            // NV21 is the byte layout that onPreview receives the frames in.
            parameters.setPreviewFormat(ImageFormat.NV21);
            Camera.Size previewSize = getBestSupportedSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);

            // If the surface already exists, it is attached now; otherwise
            // onSurfaceTextureAvailable attaches it once the view creates it.
            if (previewDisplayView.isAvailable()) {
                camera.setPreviewTexture(previewDisplayView.getSurfaceTexture());
            } else {
                previewDisplayView.setSurfaceTextureListener(this);
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
            // The listener hears of the open camera only when every step above has succeeded.
            cameraListener.onCameraOpened(camera, specificCameraId, displayOrientation, isMirror);
        } catch (Exception e) {
            cameraListener.onCameraError(e);
        }
    }

    /**
     * The supported size nearest the view's, the view turned as the display shows the preview.
     */
    private Camera.Size getBestSupportedSize(List<Camera.Size> sizes) {
        int width = previewViewSize.x;
        int height = previewViewSize.y;
        // At 90 or 270 degrees the display turns the image, so the view's size is matched in
        // swapped form. For example, a 480x640 view becomes 640x480 and matches a 640x480 size at
        // distance 0.
        if (displayOrientation % 180 != 0) {
            width = previewViewSize.y;
            height = previewViewSize.x;
        }
        // An empty list throws here, and start's catch turns that into onCameraError. Among equal
        // distances, the first size in the list wins because the comparison is strict.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - width) + Math.abs(size.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * This needs an open camera. Clearing the callback before stopping keeps frames from reaching
     * the listener afterwards.
     */
    public void release() {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        cameraListener.onCameraClosed();
    }

    /**
     * Records video from the open camera into record.mp4 in the app's external movies folder.
     */
    public void record() {
        File file = new File(previewDisplayView.getContext()
                .getExternalFilesDir(Environment.DIRECTORY_MOVIES), "record.mp4");
        mediaRecorder = new MediaRecorder();
        // unlock hands the camera to MediaRecorder. MediaRecorder's setters must follow this
        // order: camera, source, format, encoder, then output, all before prepare.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            cameraListener.onCameraError(e);
        }
    }

    /**
     * Stops and releases the recorder and gives the camera back to the preview; a recording that
     * was already stopped is left alone.
     */
    public void stopRecorder() {
        if (mediaRecorder == null) {
            return;
        }
        mediaRecorder.stop();
        mediaRecorder.release();
        // Clearing the field makes a later call, for example from a timer, return at the null
        // check.
        mediaRecorder = null;
        // lock takes the camera back from the released recorder, so the preview can keep using it.
        camera.lock();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // This forwards each raw NV21 frame unchanged, on the thread the camera delivers it on.
        cameraListener.onPreview(data, camera);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // start registers this listener only after opening the camera, so the camera is set by
            // the time this runs.
            camera.setPreviewTexture(surface);
        } catch (IOException e) {
            cameraListener.onCameraError(e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Fields left unset keep Java defaults, and build checks nothing: camera id 0, rotation 0 and
     * null references. start calls methods on the listener, the view and the size, so those three
     * must be given.
     */
    public static final class Builder {
        private CameraListener cameraListener;
        private int specificCameraId;
        private TextureView previewDisplayView;
        private Point previewViewSize;
        private int rotation;

        public Builder cameraListener(CameraListener cameraListener) {
            this.cameraListener = cameraListener;
            return this;
        }

        public Builder specificCameraId(int specificCameraId) {
            this.specificCameraId = specificCameraId;
            return this;
        }

        public Builder previewOn(TextureView previewDisplayView) {
            this.previewDisplayView = previewDisplayView;
            return this;
        }

        public Builder previewViewSize(Point previewViewSize) {
            this.previewViewSize = previewViewSize;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public CameraHelper build() {
            return new CameraHelper(this);
        }
    }
}
