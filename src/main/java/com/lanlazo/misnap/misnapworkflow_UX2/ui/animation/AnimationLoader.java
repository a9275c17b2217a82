/*
 * Reads the frames array resource into a list of drawable resource IDs and wraps them with the
 * given ImageView in a FrameAnimation.
 */
package com.lanlazo.misnap.misnapworkflow_UX2.ui.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.ImageView;

import com.lanlazo.misnap.misnapworkflow_UX2.ArrayIds;

public class AnimationLoader {
    public static FrameAnimation createAnimation(ImageView imageView, Context context) {
        TypedArray frameNumbers = context.getResources().obtainTypedArray(ArrayIds.frames);

        int [] frameIds = new int [frameNumbers.length()];
        FrameAnimation frameAnimation;

        for (int i = 0; i < frameNumbers.length(); i++) {
            try {
                // An entry that isn't a resource reference is stored as -1.
                frameIds[i] = frameNumbers.getResourceId(i,-1);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // The IDs are all copied out first, since the TypedArray must not be read after recycling.
        frameNumbers.recycle();
        frameAnimation = new FrameAnimation(imageView,frameIds, 25);

        return frameAnimation;
    }
}
