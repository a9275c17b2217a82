/*
 * Layout resource ids from the imported R class under short names, for the barcode overlay, the
 * manual tutorial image and text, manual help, and the video help and video timeout fragments.
 */
package com.lanlazo.misnap.misnapworkflow;

import com.lanlazo.misnapcontroller.R;

public class LayoutIds {
    public static final int barcodeOverlay = R.layout.misnap_barcode_overlay;
    public static final int ft_manual_tutorial_image = R.layout.misnap_ft_manual_tutorial_image;
    public static final int ft_manual_tutorial_text = R.layout.misnap_ft_manual_tutorial_text;
    public static final int manual_help = R.layout.misnap_manual_help;
    public static final int fragment_video_help = R.layout.misnap_fragment_video_help;
    public static final int fragment_video_timeout = R.layout.misnap_fragment_video_timeout;
}
