/*
 * Drawable ids for the UX2 icons, a rotated and a default one, from the imported R class.
 */
package com.lanlazo.misnap.misnapworkflow_UX2;

import com.lanlazo.misnapcontroller.R;

public class DrawableIds {
    public static final int rotatedIcon = R.drawable.misnap_ux2_rotated_icon;
    public static final int defaultIcon = R.drawable.misnap_ux2_default_icon;
}
