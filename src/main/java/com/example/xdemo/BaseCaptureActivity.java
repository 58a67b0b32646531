/*
 * Runs a QR scanner. The back camera previews into a SurfaceView, each preview frame is cut down
 * to the area under the scan box, and ZXing decodes that area. The camera and the surface become
 * ready in either order, so onResume and surfaceCreated each start the preview only once the other
 * is ready, and onPause always releases the camera. The resultShown flag, set in showResult, drops
 * later frames and keeps onResume from reopening the camera. An override of showResult that skips
 * super leaves the camera running.
 */
package com.example.xdemo;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.example.xdemo.util.UIHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫码页基类：后置摄像头预览放进 preview，取每帧中扫描框下的部分交给 ZXing 解码，
 * 第一次解出二维码内容时调用 showResult
 */
public class BaseCaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    /**
     * Read once when the camera opens; both the frame size and the crop rectangle are worked out
     * from it.
     */
    private Camera.Size previewSize;
    private SurfaceHolder surfaceHolder;
    /**
     * setPreviewDisplay needs a live surface, so this records whether one exists.
     */
    private boolean surfaceReady;
    private boolean resultShown;
    private View cropView;
    private View container;

    /**
     * cropRect scales the crop view's edges by the container's size, so the crop view's position
     * must be measured relative to the container.
     */
    protected void initCaptureViews(RelativeLayout cropView, RelativeLayout container, FrameLayout preview) {
        this.cropView = cropView;
        this.container = container;
        SurfaceView surfaceView = new SurfaceView(this);
        preview.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a result is shown, returning to this screen does not reopen the camera.
        if (!resultShown) {
            try {
                camera = Camera.open();
                previewSize = camera.getParameters().getPreviewSize();
                camera.setPreviewCallback(this);
                // If the surface does not exist yet, surfaceCreated starts the preview instead.
                if (surfaceReady) startPreview();
            } catch (RuntimeException e) {
                camera = null;
                UIHelper.showToast(activity, "无法打开相机");
            }
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause so other apps can use it; onResume opens it again.
        releaseCamera();
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first, so no frame arrives while the camera is being
            // stopped.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // Covers the case where onResume opened the camera before the surface existed.
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames still queued after a result are dropped.
        if (resultShown || data == null) return;
        Rect rect = cropRect(previewSize.width, previewSize.height);
        // The source reads only the luminance plane (the first width*height bytes of the frame),
        // limited to the crop rectangle.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                rect.left, rect.top, rect.width(), rect.height(), false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // A successful decode goes straight to showResult, which releases the camera from
            // inside this callback.
            showResult(result.getText());
        } catch (ReaderException ignored) {
            // 这一帧没有可识别的二维码，等下一帧
        } finally {
            // Runs whether or not the decode succeeded, so no reader state carries over into the
            // next frame.
            reader.reset();
        }
    }

    /**
     * 扫描框在容器中的位置按比例换算到预览帧上
     */
    private Rect cropRect(int frameWidth, int frameHeight) {
        // Before layout the container reports zero size, so the whole frame is scanned instead of
        // dividing by zero.
        if (container.getWidth() == 0 || container.getHeight() == 0) {
            return new Rect(0, 0, frameWidth, frameHeight);
        }
        // Example: a container of 1000x2000, a crop view at (250,500)-(750,1500) and a frame of
        // 640x480 give the rectangle (160,120)-(480,360).
        Rect rect = new Rect(
                cropView.getLeft() * frameWidth / container.getWidth(),
                cropView.getTop() * frameHeight / container.getHeight(),
                cropView.getRight() * frameWidth / container.getWidth(),
                cropView.getBottom() * frameHeight / container.getHeight());
        // Clamps the rectangle to the frame, so the luminance source never reads outside it.
        rect.intersect(0, 0, frameWidth, frameHeight);
        return rect;
    }

    /**
     * 停止预览并释放摄像头，子类在此之后处理结果
     */
    protected void showResult(String result) {
        // Set before the release, so any frame already on its way is ignored.
        resultShown = true;
        releaseCamera();
    }
}
