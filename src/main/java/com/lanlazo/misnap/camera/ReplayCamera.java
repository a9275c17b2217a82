/*
 * Replays a folder of numbered frame assets through the FileCamera preview path. Each load finds
 * the asset named frame_NNN with the yuv or jpg extension for the current index, points assetName
 * at it and lets FileCamera.loadSource decode it; open therefore loads the first frame. Each
 * preview tick sends the current frame to the listener, draws it, then loads the next. When no
 * frame is found, an event is posted on the default EventBus and the loop stops.
 */
package com.lanlazo.misnap.camera;

import android.content.Context;
import android.graphics.Canvas;

import com.lanlazo.misnap.values.NamedValue;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

public class ReplayCamera extends FileCamera {
    protected String assetFolder;
    protected int frameIndex;
    protected int frameCount;

    public ReplayCamera(Context context, String assetFolder, int fileType, int sourceType, boolean useBackCamera, int rotation) {
        super(context, assetFolder, fileType, sourceType, useBackCamera, rotation);
        this.assetFolder = assetFolder;
        // Starts at 1, so the first frame is frame_001.
        frameIndex = 1;
    }

    private String findFrame(int frameIndex, String extension) {
        // For example, index 7 gives "frame_007"; YUV frames must also end in
        // imgsize<width>x<height>.yuv, such as frame_007_imgsize640x480.yuv.
        String prefix = "frame_" + String.format("%03d", frameIndex);
        Context context = contextRef.get();
        if (context != null) {
            try {
                String[] files = context.getAssets().list(assetFolder);
                // Counts every entry in the folder, not only matching frames, and is refreshed on
                // each lookup.
                frameCount = files.length;

                for (String name : files) {
                    if (name.startsWith(prefix) && name.endsWith(extension)) {
                        return assetFolder + "/" + name;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void startPreview() {
        if (ready && frameListener != null) {
            int delay = 500;

            if(frameCount > 0){
                // Spreads the folder over about ten seconds: 40 entries give 250 ms per frame.
                // Integer division yields 0 ms once there are more than 10000 entries.
                delay = 10000 / frameCount;
            }
            final int REPLAY_FPS = delay;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the listener or surface is null, the tick does nothing and is not
                    // reposted, so the replay ends there.
                    if (frameListener != null && surfaceHolder != null) {
                        frameListener.onFrame(frameData);

                        // only draw if we can get the canvas
                        Canvas canvas = surfaceHolder.lockCanvas();

                        if (canvas != null && bitmap != null) {
                            canvas.drawBitmap(bitmap, 0f, 0f, null);

                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }

                        // load the next source frame; the replay ends after the last one
                        if (loadSource())
                            handler.postDelayed(this, REPLAY_FPS);
                    }
                }
            }, delay);
        }
    }

    @Override
    protected boolean loadSource() {
        String fileExtension;

        if (fileType == 101) {
            // load bundled YUV frames
            fileExtension = "yuv";
        } else {
            // load bundled bitmap frames
            fileExtension = "jpg";
        }

        // Uses the current index and then advances it, so the next call looks for the following
        // frame.
        String frameAssetName = findFrame(frameIndex++, fileExtension);

        if (frameAssetName == null) {
            // no more frames to send...
            EventBus.getDefault().post(new NamedValue(5, "RESULT_ERROR_REPLAY_FINISHED"));
            return false;
        }

        assetName = frameAssetName;

        return super.loadSource();
    }
}
