/*
 * View ids that the workflow layouts give their views, collected from the imported R class under
 * short names for findViewById.
 */
package com.lanlazo.misnap.misnapworkflow;

import com.lanlazo.misnapcontroller.R;

public class ViewIds {
    /**
     * Overlay root, four shades around the scan window, and guides with separate top and bottom
     * pairs for portrait and landscape.
     */
    public static final int overlayLayout = R.id.overlayLayout;
    public static final int leftShade = R.id.leftShade;
    public static final int rightShade = R.id.rightShade;
    public static final int topShade = R.id.topShade;
    public static final int bottomShade = R.id.bottomShade;
    public static final int scanWindow = R.id.scanWindow;
    public static final int leftGuide = R.id.leftGuide;
    public static final int rightGuide = R.id.rightGuide;
    public static final int portraitTopGuide = R.id.portraitTopGuide;
    public static final int portraitBottomGuide = R.id.portraitBottomGuide;
    public static final int landscapeTopGuide = R.id.landscapeTopGuide;
    public static final int landscapeBottomGuide = R.id.landscapeBottomGuide;
    /**
     * Timeout image and panel, then the toggle button.
     */
    public static final int timeoutImage = R.id.timeoutImage;
    public static final int timeoutPanel = R.id.timeoutPanel;
    public static final int toggleButton = R.id.toggleButton;
    /**
     * Tutorial views: image with its text, title, body text, capture button and a checkbox.
     */
    public static final int tutorial_image_text = R.id.tutorial_image_text;
    public static final int tutorial_image = R.id.tutorial_image;
    public static final int tutorial_title = R.id.tutorial_title;
    public static final int tutorial_text = R.id.tutorial_text;
    public static final int tutorial_capture_button = R.id.tutorial_capture_button;
    public static final int tutorial_checkbox = R.id.tutorial_checkbox;
    /**
     * Manual help title, text and its continue and close buttons.
     */
    public static final int help_title = R.id.help_title;
    public static final int help_text = R.id.help_text;
    public static final int help_continue_button = R.id.help_continue_button;
    public static final int help_close_button = R.id.help_close_button;
    /**
     * Video help views and buttons, followed by the video timeout icon with its retry and cancel
     * buttons.
     */
    public static final int video_help_main = R.id.video_help_main;
    public static final int video_help_bullets = R.id.video_help_bullets;
    public static final int video_help_continue_button = R.id.video_help_continue_button;
    public static final int video_help_dismiss_button = R.id.video_help_dismiss_button;
    public static final int video_timeout_icon = R.id.video_timeout_icon;
    public static final int video_timeout_retry_button = R.id.video_timeout_retry_button;
    public static final int video_timeout_cancel_button = R.id.video_timeout_cancel_button;
}
