/*
 * String resource ids for the workflow screens, taken from the imported R class.
 */
package com.lanlazo.misnap.misnapworkflow;

import com.lanlazo.misnapcontroller.R;

public class StringIds {
    /**
     * Text of the timeout message; WorkflowConstants names the same resource.
     */
    public static final int timeoutMessage = R.string.misnap_timeout_message;
    public static final int tutorial_text = R.string.misnap_tutorial_text;
    /**
     * Tutorial and help titles each come in a check and a default variant, and so do the video
     * help texts and timeout descriptions; the tutorial and help bodies and the help bullets have
     * one text each.
     */
    public static final int tutorial_title_check = R.string.misnap_tutorial_title_check;
    public static final int tutorial_title_default = R.string.misnap_tutorial_title_default;
    public static final int help_text = R.string.misnap_help_text;
    public static final int help_title_check = R.string.misnap_help_title_check;
    public static final int help_title_default = R.string.misnap_help_title_default;
    public static final int video_help_bullets_text = R.string.misnap_video_help_bullets_text;
    public static final int video_help_check_text = R.string.misnap_video_help_check_text;
    public static final int video_help_default_text = R.string.misnap_video_help_default_text;
    public static final int video_timeout_check_description = R.string.misnap_video_timeout_check_description;
    public static final int video_timeout_default_description = R.string.misnap_video_timeout_default_description;
}
