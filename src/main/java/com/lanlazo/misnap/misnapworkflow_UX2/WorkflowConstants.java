/*
 * Holds the id of the timeout message string, the same resource StringIds.timeoutMessage names.
 */
package com.lanlazo.misnap.misnapworkflow_UX2;

import com.lanlazo.misnapcontroller.R;

public class WorkflowConstants {
    public static final int timeoutMessage = R.string.misnap_timeout_message;
}
