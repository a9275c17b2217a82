/*
 * Checked exception with a message; ReportBuilder.build throws it when required fields are absent.
 */
package com.lanlazo.misnap.report;

public class ReportException extends Exception {
    public ReportException(String msg) {
        super(msg);
    }
}
