/*
 * Drives CameraView by hand under Robolectric, printing what comes out. It reuses CameraViewTest's
 * setup and its reflection helper to reach the helper's Camera and MediaRecorder. It feeds one
 * NV21 preview frame through the shadow camera, and the callback decodes the Base64 result to
 * report its size. Then it records for the -Dseconds value and advances the main looper's clock by
 * that much. Last, it prints the recorder's state before and after, and whether the camera was
 * released.
 */
package com.jalnorio.webkit.wtymainframekit.view;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Looper;

import com.jalnorio.webkit.baselib.constant.BaseConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * A screen puts CameraView up, asks for one frame, then records for -Dseconds=N seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNv21YuvImage.class)
public class CameraExample {
    @Test
    public void run() {
        new CameraViewTest().setUp(); // camera 1 on the device, and the screen as mainActivity
        CameraView view = new CameraView(BaseConstants.mainActivity, 300, 0);
        view.setCallScannerResultBack(result -> {
            Bitmap frame = CameraView.base64ToBitmap(result);
            System.out.println("frame: " + result.length() + " Base64 characters, "
                    + frame.getWidth() + "x" + frame.getHeight());
        });
        ShadowCamera camera = shadowOf(CameraViewTest.cameraOf(view));
        // Setting mSchedule to false asks the view to turn the next preview frame into a result;
        // CameraViewTest shows that the flag goes back to true afterwards.
        BaseConstants.mSchedule = false;
        // This is an all-zero NV21 buffer for 640x480: 640 × 480 luminance bytes plus half as many
        // chroma bytes, 460800 in all.
        camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);

        int seconds = Integer.getInteger("seconds", 5);
        // The default is 5 seconds when the property is missing or not a number.
        view.initRecord(seconds);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(
                view.getCameraHelper(), "mediaRecorder"));
        System.out.println("recording to " + recorder.getOutputPath() + ", state " + recorder.getState());
        // idleFor moves the looper's clock forward, so the stop that initRecord scheduled after
        // that many seconds runs here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // getState is a plain number, so the line also prints the released constant to compare
        // against.
        System.out.println("after " + seconds + " s, state " + recorder.getState()
                + " (" + ShadowMediaRecorder.STATE_RELEASED + " = released)");
        view.releaseCamera();
        System.out.println("camera released: " + camera.isReleased());
    }
}
