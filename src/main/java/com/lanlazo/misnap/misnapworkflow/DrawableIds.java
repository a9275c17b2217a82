/*
 * Gives the workflow screens drawable resource ids from the imported R class under shorter names,
 * each read from its R field when this class is initialized.
 */
package com.lanlazo.misnap.misnapworkflow;

import com.lanlazo.misnapcontroller.R;

public class DrawableIds {
    /**
     * Images for the on and off states of a toggle.
     */
    public static final int toggleOn = R.drawable.misnap_toggle_on;
    public static final int toggleOff = R.drawable.misnap_toggle_off;
    /**
     * Tutorial pictures come in sets of three per document kind (passport, ID front, ID back,
     * barcode): device landscape, landscape and portrait, so a screen can pick one by orientation.
     */
    public static final int tutorial_passport_device_landscape = R.drawable.misnap_tutorial_passport_device_landscape;
    public static final int tutorial_passport_landscape = R.drawable.misnap_tutorial_passport_landscape;
    public static final int tutorial_passport_portrait = R.drawable.misnap_tutorial_passport_portrait;
    public static final int tutorial_id_device_landscape = R.drawable.misnap_tutorial_id_device_landscape;
    public static final int tutorial_id_landscape = R.drawable.misnap_tutorial_id_landscape;
    public static final int tutorial_id_portrait = R.drawable.misnap_tutorial_id_portrait;
    public static final int tutorial_id_back_device_landscape = R.drawable.misnap_tutorial_id_back_device_landscape;
    public static final int tutorial_id_back_landscape = R.drawable.misnap_tutorial_id_back_landscape;
    public static final int tutorial_id_back_portrait = R.drawable.misnap_tutorial_id_back_portrait;
    public static final int tutorial_barcode_device_landscape = R.drawable.misnap_tutorial_barcode_device_landscape;
    public static final int tutorial_barcode_landscape = R.drawable.misnap_tutorial_barcode_landscape;
    public static final int tutorial_barcode_portrait = R.drawable.misnap_tutorial_barcode_portrait;
    /**
     * Video timeout images, with a check variant beside the default one.
     */
    public static final int video_timeout_check_image = R.drawable.misnap_video_timeout_check;
    public static final int video_timeout_default_image = R.drawable.misnap_video_timeout_default;
}
