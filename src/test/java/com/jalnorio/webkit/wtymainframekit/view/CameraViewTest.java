/*
 * Tests CameraView with a front camera registered as id 1 in ShadowCamera and EntranceActivity set
 * as BaseConstants.mainActivity. The tests cover opening the camera and sizing the preview,
 * turning one requested NV21 frame into a Base64 JPEG, timed and manual stops of recording, and
 * releasing the camera. They also test the static and instance helpers for Base64, string cleanup
 * and saving to the gallery. The tests reach the private camera and recorder by reflection through
 * cameraOf and the mediaRecorder field. setUp is also called by hand from CameraExample.
 */
package com.jalnorio.webkit.wtymainframekit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.R;
import com.uzmap.pkg.EntranceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraViewTest {
    private Activity activity;

    @Before
    public void setUp() {
        frontCamera(0);
        activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        BaseConstants.mainActivity = activity;
        // mSchedule is static, so each test starts with it true, meaning no frame is being
        // requested.
        BaseConstants.mSchedule = true;
    }

    private static void frontCamera(int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = orientation;
        // addCameraInfo for an id that is already registered replaces its info, which lets a test
        // turn the sensor halfway through.
        ShadowCamera.addCameraInfo(1, info);
    }

    static Camera cameraOf(CameraView view) {
        // The field is private in CameraHelper, so it is read by reflection under its exact name
        // "camera".
        return ReflectionHelpers.getField(view.getCameraHelper(), "camera");
    }

    @Test
    public void buildingTheViewOpensCameraOneAndSizesThePreview() {
        CameraView view = new CameraView(activity, 300, 0);

        // Building the view sets the keep-screen-on flag on the activity's window.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        RoundTextureView preview = view.findViewById(R.id.texture_preview);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(cameraOf(view)).isPreviewing());
        assertEquals(640, cameraOf(view).getParameters().getPreviewSize().width);
        assertEquals(450, preview.getLayoutParams().height);

        // Inflated with the sensor turned, the preview is shown at 90 degrees.
        frontCamera(270);
        CameraView inflated = new CameraView(activity, Robolectric.buildAttributeSet().build());
        assertEquals(90, shadowOf(cameraOf(inflated)).getDisplayOrientation());
        assertEquals(800, inflated.findViewById(R.id.texture_preview).getLayoutParams().height);
    }

    @Test
    @Config(shadows = ShadowNv21YuvImage.class)
    public void oneRequestedFrameComesBackAsBase64Jpeg() {
        CameraView view = new CameraView(activity, 300, 0);
        List<String> results = new ArrayList<>();
        view.setCallScannerResultBack(results::add);
        // This frame is all zeros and sized as NV21 for 640x480, which is 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];

        BaseConstants.mSchedule = false;
        shadowOf(cameraOf(view)).invokePreviewCallback(frame);
        // The second frame gives no result, because the first one set mSchedule back to true.
        shadowOf(cameraOf(view)).invokePreviewCallback(frame);

        assertEquals(1, results.size());
        assertTrue(BaseConstants.mSchedule);
        Bitmap image = CameraView.base64ToBitmap(results.get(0));
        // The 640x480 frame comes back as 480 wide and 640 high, turned to portrait.
        assertEquals(480, image.getWidth());
        assertEquals(640, image.getHeight());

        // setBytes passes its string to the same callback, unchanged.
        view.setBytes("given");
        assertEquals("given", results.get(1));
    }

    @Test
    public void recordingStopsAfterTheGivenSecondsOrAtOnce() {
        CameraView view = new CameraView(activity, 300, 0);

        view.initRecord(3);
        MediaRecorder recorder = ReflectionHelpers.getField(view.getCameraHelper(), "mediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(cameraOf(view), shadow.getCamera());
        assertEquals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "record.mp4")
                .getAbsolutePath(), shadow.getOutputPath());
        // After 2 of the 3 seconds the recorder is still running; the stop runs once the clock
        // reaches 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());

        view.initRecord(3);
        ShadowMediaRecorder second = shadowOf((MediaRecorder) ReflectionHelpers.getField(
                view.getCameraHelper(), "mediaRecorder"));
        view.stopRecoder();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, second.getState());
        // The timer that then runs out finds nothing left to stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void releaseCameraReleasesIt() {
        CameraView view = new CameraView(activity, 300, 0);
        Camera camera = cameraOf(view);

        view.releaseCamera();

        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void helpersConvertAndSave() throws Exception {
        CameraView view = new CameraView(activity, 300, 0);
        File file = File.createTempFile("frame", ".txt");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes());
        }
        // The Base64 text of "hello" ends with a newline, so the encoder adds a line ending.
        assertEquals("aGVsbG8=\n", CameraView.fileToBase64(file));
        assertNull(CameraView.fileToBase64(new File(file.getPath() + ".missing")));

        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        Bitmap decoded = CameraView.base64ToBitmap(CameraView.bitmapToBase64(bitmap));
        assertEquals(3, decoded.getWidth());
        assertEquals(2, decoded.getHeight());
        assertNull(CameraView.bitmapToBase64(null));

        // Spaces, tabs and newlines are removed, but the carriage return stays; null becomes an
        // empty string.
        assertEquals("abc\r", view.checkString("a b\tc\n\r"));
        assertEquals("", view.checkString(null));

        String path = view.saveImageToGallery(activity, bitmap);
        // The image is saved under the fixed name 123.jpg in DAYU2/Screen on external storage, so
        // a second save overwrites the first.
        File saved = new File(Environment.getExternalStorageDirectory(), "DAYU2/Screen/123.jpg");
        assertEquals(saved.getAbsolutePath(), path);
        assertTrue(saved.length() > 0);

        // Where the file can't be written (here a folder stands in its place), no path comes back.
        assertTrue(saved.delete() && saved.mkdir());
        assertNull(view.saveImageToGallery(activity, bitmap));
    }
}
