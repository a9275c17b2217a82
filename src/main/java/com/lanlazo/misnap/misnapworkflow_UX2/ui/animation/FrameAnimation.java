package com.lanlazo.misnap.misnapworkflow_UX2.ui.animation;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * Plays drawable frames in an ImageView, in a loop, at the given frames per second.
 */
public class FrameAnimation {

    public FrameAnimation(ImageView imageView, int[] frameResIds, int framesPerSecond) {
        AnimationDrawable animation = new AnimationDrawable();
        for (int frame : frameResIds) {
            // Entries of -1 are skipped. Each frame lasts 1000 / framesPerSecond ms, truncated: 12
            // gives 83 ms, and 0 throws.
            if (frame != -1)
                animation.addFrame(imageView.getResources().getDrawable(frame, null), 1000 / framesPerSecond);
        }
        animation.setOneShot(false);
        imageView.setImageDrawable(animation);
        animation.start();
    }
}
