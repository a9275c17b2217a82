/*
 * View ids of the UX2 layouts under short names; MiSnapWorkflowActivity_UX2 reads the last three
 * for its fragment container, capture button and help button.
 */
package com.lanlazo.misnap.misnapworkflow_UX2;

import com.lanlazo.misnapcontroller.R;

public class ViewIds {
    /**
     * Overlay root with panels on four sides and the centre, and guides with separate top and
     * bottom pairs for portrait and landscape.
     */
    public static final int overlayLayout = R.id.overlayLayout;
    public static final int leftPanel = R.id.leftPanel;
    public static final int rightPanel = R.id.rightPanel;
    public static final int topPanel = R.id.topPanel;
    public static final int bottomPanel = R.id.bottomPanel;
    public static final int centerPanel = R.id.centerPanel;
    public static final int leftGuide = R.id.leftGuide;
    public static final int rightGuide = R.id.rightGuide;
    public static final int portraitTopGuide = R.id.portraitTopGuide;
    public static final int portraitBottomGuide = R.id.portraitBottomGuide;
    public static final int landscapeTopGuide = R.id.landscapeTopGuide;
    public static final int landscapeBottomGuide = R.id.landscapeBottomGuide;
    public static final int iconImage = R.id.iconImage;
    public static final int timeoutView = R.id.timeoutView;
    public static final int toggleButton = R.id.toggleButton;
    /**
     * These three point at R ids named differently, with a misnap prefix.
     */
    public static final int workflowContainer = R.id.misnapWorkflowContainer;
    public static final int captureButton = R.id.misnapCaptureButton;
    public static final int helpButton = R.id.misnapHelpButton;
}
