/*
 * Custom RelativeLayout that inflates a layout with a rounded preview surface, opens a camera
 * through CameraHelper as soon as it is built, and serves as that helper's CameraListener. When
 * the camera opens, the preview height is rescaled on the UI thread to match the camera's aspect
 * ratio. Preview frames are ignored until BaseConstants.mSchedule is cleared; the next frame then
 * becomes a rotated, mirrored JPEG and is handed as Base64 to the registered
 * Call_Scanner4_ResultBack. Static helpers convert between Base64, files and bitmaps, and
 * recording runs for a given number of seconds before it stops.
 */
package com.jalnorio.webkit.wtymainframekit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.utils.LogUtil;
import com.jalnorio.webkit.wtymainframekit.view.camera_util.CameraHelper;
import com.jalnorio.webkit.wtymainframekit.view.camera_util.CameraListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class CameraView extends RelativeLayout implements CameraListener {

    /**
     * Passed to CameraHelper as the specific camera id for every instance of this view.
     */
    private static final int CAMERA_ID = 1;
    private RelativeLayout mRootView;
    private Context mContext;
    private RoundTextureView textureView;
    private CameraHelper cameraHelper;
    private double mRadius;
    private int type;

    /**
     * Hold the JPEG bytes and bitmaps of the latest captured frame; each capture in onPreview
     * overwrites them.
     */
    byte[] rawImage;
    Bitmap bitmap;
    Bitmap bitmap_;
    ByteArrayOutputStream baos;

    private Camera.Size previewSize;

    public CameraView(Context context, double radius, int modeType) {
        super(context);
        mContext = context;
        this.type = modeType;
        initView(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }

    void initCamera(){
        cameraHelper.start();
    }

    public void releaseCamera(){
        cameraHelper.release();
    }

    /**
     * time is in seconds: the Handler posts stopRecoder after time*1000 ms, so 5 stops recording
     * 5000 ms after it starts. new Handler() binds to the calling thread's Looper, so the caller's
     * thread must have one.
     */
    public void initRecord(int time){
        cameraHelper.record();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRecoder();
            }
        }, time*1000);
    }
    public void stopRecoder(){
        cameraHelper.stopRecorder();
    }

    /**
     * Requires BaseConstants.mainActivity to be set; it receives the keep-screen-on flag and
     * supplies the display rotation given to CameraHelper.
     */
    private void initView(Context context) {
        //保持屏幕高亮
        BaseConstants.mainActivity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mContext = context;
        if (mRootView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this view as root attaches camera_view's children here and returns
            // this view, so mRootView is this layout itself.
            mRootView = (RelativeLayout)inflater.inflate(R.layout.camera_view, this);

        }
        textureView = mRootView.findViewById(R.id.texture_preview);
        textureView.setRadius(500);

        cameraHelper = new CameraHelper.Builder()
                .cameraListener(this)
                .specificCameraId(CAMERA_ID)
                .previewOn(textureView)
                .previewViewSize(new Point(textureView.getLayoutParams().width,textureView.getLayoutParams().height))
                .rotation( BaseConstants.mainActivity.getWindowManager().getDefaultDisplay().getRotation())
                .build();

        // The camera starts on construction; releaseCamera is the matching call to free it.
        initCamera();

    }

    public CameraHelper getCameraHelper() {
        return cameraHelper;
    }

    @Override
    public void onCameraOpened(Camera camera, int cameraId, final int displayOrientation, boolean isMirror) {
        // Stored in a field so the UI-thread runnable below can read it.
        previewSize = camera.getParameters().getPreviewSize();
        LogUtil.e("WDSX", "onCameraOpened:  previewSize = " + previewSize.width + "x" + previewSize.height);
        // Activity 为竖屏, 显示角度为 90, 或 270 , 宽高需要交换
        BaseConstants.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
                    // With width 500 and a 640x480 preview, orientation 0 or 180 gives height
                    // 500*480/640 = 375; at 90 or 270 the sides swap, giving 500*640/480 = 666
                    // after integer division.
                    if (displayOrientation % 180 == 0) {
                        layoutParams.height = layoutParams.width * previewSize.height / previewSize.width;
                } else {
                        layoutParams.height = layoutParams.width * previewSize.width / previewSize.height;
                    }
                textureView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onCameraError(Exception e) {

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onPreview(byte[] data, Camera camera) {
        if(!BaseConstants.mSchedule){
            // Works as a one-shot trigger: resetting the flag here means later frames are skipped
            // until other code clears it again.
            BaseConstants. mSchedule = true;
            Camera.Size size = camera.getParameters().getPreviewSize(); //获取预览大小
            final int w = size.width;  //宽度
            final int h = size.height;
            // The frame is read as NV21 and compressed to JPEG at full size and quality 100, so
            // BitmapFactory can decode it.
            YuvImage yuvimage = new YuvImage(
                    data,
                    ImageFormat.NV21,
                    w,
                    h,
                    null);
            baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(new Rect(0, 0, w, h), 100, baos);// JPG图片的质量[0-100],100最高
            rawImage = baos.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeByteArray(rawImage, 0,rawImage.length,options);
            Matrix matrix = new Matrix();
            // Rotate by 270 degrees, then mirror; postScale applies after the rotation, so the
            // rotated image is flipped left to right.
            matrix.setRotate(270);
            matrix.postScale(-1, 1);// 镜像水平翻转
            bitmap_ = Bitmap.createBitmap(bitmap, 0,0
                    , bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            String b = bitmapToBase64(bitmap_);
            // Without a registered callback the capture is discarded, though mSchedule stays true.
            if (callScannerResultBack != null){
                callScannerResultBack.call_result_back(b);
            }
        }
    }

    @Override
    public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {

    }

    /**
     * Reads the file in one call into a buffer sized by available(), then Base64-encodes the bytes
     * actually read; returns null if the file cannot be opened or read.
     */
    public static String fileToBase64(File file) {
        String base64 = null;
        InputStream in = null;

        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);
        } catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * Strips spaces, tabs and newlines by moving the kept characters to the front of the array;
     * e.g. " a b\n" becomes "ab". Null or empty input gives "".
     */
    public String checkString(String src){
        if (TextUtils.isEmpty(src)){
            return "";
        }
        int len = src.length();
        char[] str = src.toCharArray();
        int j = 0;
        for(int i = 0; i < len; i++){
            if(' '==str[i] || '\t'==str[i] || '\n'==str[i]){
            }else{
                if(i != j){
                    str[j] = str[i];
                }
                j++;
            }
        }
        if (j < len) {
            str[j] = '\0';
        }
        // Only the first j characters, the kept ones, go into the result.
        return new String(Arrays.copyOf(str, j));
    }

    /**
     * 保存图片到图库
     *
     * @param context
     * @param bmp
     */
    public String saveImageToGallery(Context context, Bitmap bmp) {
        // 保存图片
        String path = Environment.getExternalStorageDirectory() + "/DAYU2/Screen";
        File fileFolder  = new File(path);
        if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
            fileFolder.mkdirs();
        }

        // A fixed name, so each call overwrites the previous image in that folder.
        String fileName = "123.jpg";
        File file = new File(fileFolder, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Reached only when the image was written; a failed write returns null above.
        return file.getAbsolutePath();
    }

    /**
     * Returns null if the decoded bytes are not an image BitmapFactory can read; malformed Base64
     * makes decode throw IllegalArgumentException.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A null bitmap gives null; otherwise it is JPEG-encoded at quality 100 and Base64-encoded
     * with DEFAULT flags, which insert line breaks into the output.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Lets outside code push a ready Base64 string through the same callback used for captured
     * frames; nothing happens if none is registered.
     */
    public void setBytes(String base){
        if (callScannerResultBack != null)
            callScannerResultBack.call_result_back(base);
    }

    /**
     * A single listener; setting another one replaces it.
     */
    public Call_Scanner4_ResultBack callScannerResultBack;


    public void setCallScannerResultBack(Call_Scanner4_ResultBack callScannerResultBack) {
        this.callScannerResultBack = callScannerResultBack;
    }

    public interface Call_Scanner4_ResultBack {
        void call_result_back(String result);
    }
}
