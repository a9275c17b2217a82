/*
 * Gives the frames array resource of the imported R class a short name.
 */
package com.lanlazo.misnap.misnapworkflow_UX2;

import com.lanlazo.misnapcontroller.R;

public class ArrayIds {
    public static final int frames = R.array.misnap_frames;
}
