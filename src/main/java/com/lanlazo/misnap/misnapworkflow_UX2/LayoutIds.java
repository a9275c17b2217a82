/*
 * Layout ids for the UX2 barcode overlay and for the workflow layout that
 * MiSnapWorkflowActivity_UX2 sets as its content.
 */
package com.lanlazo.misnap.misnapworkflow_UX2;

import com.lanlazo.misnapcontroller.R;

public class LayoutIds {
    public static final int barcodeOverlay = R.layout.misnap_barcode_overlay_ux2;
    public static final int workflow = R.layout.misnap_workflow_ux2;
}
