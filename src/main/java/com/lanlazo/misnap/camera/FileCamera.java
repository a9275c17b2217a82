/*
 * Acts as a camera device that serves one image loaded from an app asset or a drawable resource.
 * open loads the source into two forms: frameData, the bytes handed to the frame listener, and
 * bitmap, a copy stretched to the display size that is used for drawing and for pictures.
 * startPreview then repeats on the main looper every 500 ms, giving the listener the same
 * frameData and drawing the bitmap, until cancelCallbacks empties the handler. getParameters
 * reports the loaded size as the only preview and picture size, so open should run before it, and
 * setFrameListener and setPreviewDisplay should run before startPreview.
 */
package com.lanlazo.misnap.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.lanlazo.misnap.prefs.CameraPrefs;

import util.image.tools.AssetReader;
import util.image.tools.BitmapCodec;
import util.image.tools.FrameConverter;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileCamera implements CameraDevice {
    /**
     * Asset path or drawable name that loadSource reads; ReplayCamera overwrites it with each
     * frame's asset path.
     */
    protected String assetName;
    protected int fileType;
    protected int sourceType;
    protected boolean useBackCamera;
    /**
     * Only the value 1 is checked anywhere; any other value leaves images unrotated.
     */
    protected int rotation;

    /**
     * Every use checks for null and skips its work once the context has been collected.
     */
    protected WeakReference<Context> contextRef = null;
    protected SurfaceHolder surfaceHolder = null;
    protected FrameListener frameListener = null;
    protected Bitmap bitmap = null;
    /**
     * Size of frameData, not of the scaled bitmap; both stay 0 until a source loads, so
     * getParameters reports 0x0 before open.
     */
    protected int width = 0;
    protected int height = 0;
    /**
     * Bound to the main looper, so preview callbacks and surface drawing run on the main thread.
     */
    protected Handler handler;
    protected boolean ready = false;
    /**
     * Bytes passed to the frame listener on every preview tick, unchanged between ticks.
     */
    protected byte[] frameData;


    /**
     * Constructor
     *
     * @param assetName Could be the name of the image in the assets folder or
     *   could be the name of a drawable resource/R.drawable.&lt;assetName&gt;
     * @param rotation 1 for portrait
     */
    public FileCamera(Context context, String assetName, int fileType, int sourceType, boolean useBackCamera, int rotation) {
        this.assetName = assetName;
        this.fileType = fileType;
        this.sourceType = sourceType;
        this.useBackCamera = useBackCamera;
        this.rotation = rotation;
        contextRef = new WeakReference<Context>(context);
        handler = new Handler(Looper.getMainLooper());
        configure();
    }

    /**
     * Sets the preview-size, picture-size and resolution calculation flags to false in the prefs
     * for the facing chosen by useBackCamera. It runs at construction and again on release.
     */
    private void configure() {
        Context context = contextRef.get();
        if (context != null) {
            int camId = useBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            CameraPrefs prefs = new CameraPrefs(context.getApplicationContext(), camId);
            prefs.setPreviewSizeCalculationDone(false);
            prefs.setPictureSizeCalculationDone(false);
            prefs.setResoCalculationDone(false);
        }
    }

    /**
     * Process Bitmap, including rotation if necessary
     */
    private void processBitmap(Bitmap bitmap) {
        // Without portrait rotation, the frame bytes, size and display bitmap all keep the image's
        // own orientation.
        if (1 != rotation) {
            frameData = FrameConverter.toBytes(bitmap);

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            this.bitmap = scaleToDisplay(bitmap);
        } else {
            // In portrait, the frame bytes always come from the landscape orientation. A 1920x1080
            // image is converted as is and then turned to 1080x1920 for display. A 1080x1920 image
            // is turned to 1920x1080 for the bytes and displayed as it is.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                frameData = FrameConverter.toBytes(bitmap);

                bitmap = this.rotate(bitmap);
            } else {
                Bitmap rotated = this.rotate(bitmap);

                frameData = FrameConverter.toBytes(rotated);
            }

            // In both branches the bitmap is portrait here, so swapping its sides gives the
            // landscape size of frameData (1920x1080 in either example).
            width = bitmap.getHeight();
            height = bitmap.getWidth();
            this.bitmap = scaleToDisplay(bitmap);
        }
    }

    private byte[] toJpeg(byte[] image, int width, int height) {
        // Reads the bytes as an NV21 frame of the given size; the whole frame is compressed at
        // quality 100.
        YuvImage yuv = new YuvImage(image, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Rect rect = new Rect(0, 0, width, height);
        yuv.compressToJpeg(rect, 100, output);
        return output.toByteArray();
    }

    private int[] parseSize(String assetName) throws Exception {
        // The name must end in imgsize<width>x<height>.yuv; for example, "doc_imgsize1280x720.yuv"
        // gives {1280, 720}. Digits too large for an int throw NumberFormatException, which
        // loadSource's catch also handles.
        Pattern sizePattern = Pattern.compile(".*imgsize(\\d+)x(\\d+)\\.yuv");
        Matcher matcher = sizePattern.matcher(assetName);
        if (matcher.matches()) {
            int[] sizes = new int[2];
            sizes[0] = Integer.valueOf(matcher.group(1));
            sizes[1] = Integer.valueOf(matcher.group(2));
            return sizes;
        }
        throw new Exception("Your asset filename " + assetName + " doesn't include \"imgsize<width>x<height>\" at the end of the filename.");
    }

    private Bitmap rotate(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Rotates by 90 degrees counterclockwise into a new bitmap whose width and height are
        // swapped.
        matrix.postRotate(-90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Built fresh on each call from the current width and height. It lists every focus mode and
     * torch, so CameraCapabilities sees them all (the continuous ones still gated by API level)
     * and hasTorch returns true.
     */
    private CameraSettings buildParameters() {
        List<ImageSize> previewSizes = new ArrayList<>();
        List<ImageSize> pictureSizes = new ArrayList<>();
        List<String> focusModes = new ArrayList<>();
        List<String> flashModes = new ArrayList<>();
        previewSizes.add(new ImageSize(width, height));
        pictureSizes.add(new ImageSize(width, height));
        focusModes.add(Camera.Parameters.FOCUS_MODE_AUTO);
        focusModes.add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        focusModes.add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        focusModes.add(Camera.Parameters.FOCUS_MODE_FIXED);
        focusModes.add(Camera.Parameters.FOCUS_MODE_INFINITY);
        flashModes.add(Camera.Parameters.FLASH_MODE_TORCH);
        return new CameraSettings(previewSizes, pictureSizes, flashModes, focusModes);
    }

    private Bitmap scaleToDisplay(Bitmap bitmap) {
        Context context = contextRef.get();
        // scale the bitmap to fill the full screen res of the device
        if (context != null) {
            // Stretches to the display's pixel width and height without keeping the aspect ratio;
            // if the context is gone, the bitmap is returned unscaled.
            return Bitmap.createScaledBitmap(bitmap, context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels, true);
        }
        return bitmap;
    }

    @Override
    public void autoFocus(Camera.AutoFocusCallback callback) {
        // Reports success at once, on the calling thread, with no Camera object.
        callback.onAutoFocus(true, null);
    }

    @Override
    public void takePicture(PictureCallback callback) {
        // The picture comes from the display-scaled bitmap, not from frameData, compressed at
        // quality 50.
        byte[] frameData = BitmapCodec.compress(bitmap, 50);
        callback.onPicture(frameData);
    }

    @Override
    public void cancelCallbacks() {
        // Drops every pending runnable on the handler, which is what stops the repeating preview
        // loop.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setParameters(CameraSettings parameters) { }

    @Override
    public CameraConfig getConfig() {
        if (useBackCamera) {
            // Returns a new config object on each call, chosen only by useBackCamera.
            return new DefaultCameraConfig();
        } else {
            return new FrontCameraConfig();
        }
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public CameraSettings getParameters() {
        return buildParameters();
    }

    @Override
    public int getCameraId() {
        return 0;
    }

    @Override
    public void open() {
        // ready mirrors the load result; if loading fails, startPreview posts nothing.
        ready = loadSource();
    }

    @Override
    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    @Override
    public void startPreview() {
        // Needs a successful open and a frame listener; otherwise the call does nothing and no
        // loop starts.
        if (ready && frameListener != null) {
            handler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        frameListener.onFrame(frameData);

                        // only draw if we can get the canvas
                        Canvas canvas = surfaceHolder.lockCanvas();
                        if (canvas != null && bitmap != null) {
                            canvas.drawBitmap(bitmap, 0f, 0f, null);

                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // Reposts itself even after a caught exception, so the loop keeps running
                    // every 500 ms until cancelCallbacks.
                    handler.postDelayed(this, 500);
                }
            }, 500);
        }
    }

    @Override
    public void cancelAutoFocus() { }

    @Override
    public void setDisplayOrientation(int degrees) { }

    @Override
    public void release() {
        // Only the surface and bitmap are let go; the handler and frame listener are left as they
        // are.
        surfaceHolder = null;
        // No bitmap is loaded when open was never called or loading failed.
        if (bitmap != null)
            bitmap.recycle();
        // Sets the prefs calculation flags back to false for the next user of this camera id.
        configure();
    }

    protected void setFrame(byte[] frameData, int width, int height) {
        // YUV bytes are decoded by going through JPEG, since the bitmap decoder reads JPEG rather
        // than NV21.
        this.bitmap = BitmapCodec.decode(toJpeg(frameData, width, height));

        if (1 == rotation) {
            this.bitmap = this.rotate(this.bitmap);
        }

        // The stored size is the given, unrotated frame size, which matches frameData even when
        // the bitmap is rotated for portrait.
        this.width = width;
        this.height = height;

        this.bitmap = scaleToDisplay(this.bitmap);
    }

    /**
     * Load the source image
     *
     * @return success
     */
    protected boolean loadSource() {
        // Returns false when the context is gone, a YUV name lacks its size, the drawable is not
        // found, or the source and file type pair is not handled, such as YUV from a drawable.
        boolean loaded = false;
        Context context = contextRef.get();
        if (context != null) {
            if (sourceType == 201) { // asset
                if (fileType == 101) { // YUV
                    // frameData is replaced before the name is checked, so a failed size parse
                    // still leaves the new bytes in place.
                    frameData = AssetReader.readBytes(context, assetName);

                    int[] sizes;
                    try {
                        sizes = parseSize(assetName);
                    } catch (Exception e) {
                        // Shows the parse message to the user and reports failure, leaving ready
                        // false.
                        Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        return false;
                    }


                    setFrame(frameData, sizes[0], sizes[1]);

                    loaded = true;
                } else if (fileType == 100) { // JPEG
                    Bitmap bitmap = AssetReader.readBitmap(context, assetName);

                    processBitmap(bitmap);

                    loaded = true;
                }
            } else if (sourceType == 200) { // drawable resource
                if (fileType == 100) { // JPEG
                    int resourceId = context.getResources().getIdentifier(assetName, "drawable", context.getPackageName());

                    // getIdentifier returns 0 when no drawable of that name exists, which leaves
                    // loaded false.
                    if (resourceId != 0) {
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);

                        processBitmap(bitmap);
                        loaded = true;
                    }
                }
            }
        }
        return loaded;
    }
}
