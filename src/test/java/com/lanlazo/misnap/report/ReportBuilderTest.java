/*
 * Checks with JUnit under Robolectric that ReportBuilder turns its chained setters, marked events
 * and added parameters into a JSON report string, and that build throws a ReportException naming
 * each required field left unset.
 */
package com.lanlazo.misnap.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportBuilderTest {

    @Test
    public void buildReturnsTheReportWithItsTimeline() throws Exception {
        ReportBuilder report = new ReportBuilder()
                .setMiSnapVersion("4.4.0").setDocument("CheckFront").setAutocapture("true")
                .markEvent("RL").markIntEvent("SM", 2).markTextEvent("TF", "dark");
        report.addParameters(new JSONObject().put("MiSnapFocusMode", 4));

        // build returns a string, so it is parsed back before the fields are checked; the platform
        // is filled in although no setter sets it.
        JSONObject json = new JSONObject(report.build());
        assertEquals("Android", json.getString("Platform"));
        assertEquals("4", json.getJSONObject("Parameters").getString("MiSnapFocusMode"));
        JSONArray uxp = json.getJSONArray("UXP");
        // Each mark call appends one entry to UXP in call order, keyed by the event name; the int
        // or text argument lands at index 1 of that entry's array.
        assertEquals(3, uxp.length());
        assertEquals(1, uxp.getJSONObject(0).getJSONArray("RL").length());
        assertEquals(2, uxp.getJSONObject(1).getJSONArray("SM").getInt(1));
        assertEquals("dark", uxp.getJSONObject(2).getJSONArray("TF").getString(1));

        report.reset();
        // reset clears the timeline and leaves an empty UXP array.
        assertEquals(0, new JSONObject(report.build()).getJSONArray("UXP").length());
    }

    @Test
    public void buildNamesTheMissingRequiredFields() {
        try {
            new ReportBuilder().setMiSnapVersion("4.4.0").build();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ReportException);
            assertTrue(e.getMessage().contains("Document"));
            assertTrue(e.getMessage().contains("Autocapture"));
            // Only the unset fields are named, and the list of names ends without a trailing
            // separator.
            assertTrue(!e.getMessage().contains("MiSnapVersion") && !e.getMessage().endsWith(", "));
        }
    }
}
