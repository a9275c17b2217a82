package com.lanlazo.misnap.report;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event times are milliseconds relative to startTime, not wall-clock times.
 */
public class Timeline {

    private List<Event> events = null;
    private long startTime;

    protected Timeline() {
        events = new ArrayList<Event>();
        startTime = System.currentTimeMillis();
    }

    /**
     * Add an event that only has a String identifier
     *
     * @param label - the description for a mark in the session Timeline
     */
    void markEvent(String label) {
        // -1 doubles as the "no int value" marker, so markEvent and addIntEvent(label, -1) are
        // indistinguishable in output.
        addIntEvent(label, -1);
    }

    /**
     * Add an event that also has an int value.
     *
     * @param label - the description for a mark in the session Timeline
     * @param value - the value of the mark recorded
     */
    void addIntEvent(String label, int value) {
        events.add(new Event(label, System.currentTimeMillis() - startTime, value));
    }

    /**
     * Add a text event
     *
     * @param label - an identifier for the type of mark
     * @param text  - a value for further identification of the mark
     */
    void addTextEvent(String label, String text) {
        events.add(new Event(label, System.currentTimeMillis() - startTime, text));
    }

    /**
     * Clear all events added to the timeline
     */
    public void reset() {
        // Restarts the clock so offsets after a reset count from the reset.
        events.clear();
        startTime = System.currentTimeMillis();
    }

    /**
     * Produce JSON representative of the session Timeline.
     *
     * @return JSON representation of session Timeline
     */
    public JSONArray toJson() {

        // Each event becomes {name: [ms]}, {name: [ms, text]} or {name: [ms, int]}, e.g. {"Start":
        // [1520, 3]}.
        JSONArray array = new JSONArray();
        for (Event e : events) {
            JSONObject eventObject = new JSONObject();
            JSONArray inner = new JSONArray();
            try {
                // An int event of -1 is emitted with no value; a text event with "" text likewise
                // shows only its time. A null text throws NullPointerException here, outside the
                // catch.
                if (e.getIntValue() == -1) {
                    if (e.getText().equals("")) {
                        inner.put(e.getTimestamp());
                    } else {
                        inner.put(e.getTimestamp());
                        inner.put(e.getText());
                    }
                } else {
                    inner.put(e.getTimestamp());
                    inner.put(e.getIntValue());
                }
                eventObject.put(e.getName(), inner);
            } catch (JSONException err) {
                err.printStackTrace();
            }
            // Added even if the put failed, giving an empty object for that event.
            array.put(eventObject);

        }
        return array;
    }

    /**
     * A mark in the session Timeline.
     */
    class Event {
        long timestamp;
        String name;
        String textValue;
        int intValue;

        Event(String label, long time, int value) {
            timestamp = time;
            name = label;
            intValue = value;
            textValue = "";
        }

        Event(String label, long time, String text) {
            timestamp = time;
            name = label;
            intValue = -1;
            textValue = text;
        }

        String getName() {
            return name;
        }

        String getText() {
            return textValue;
        }

        long getTimestamp() {
            return timestamp;
        }

        int getIntValue() {
            return intValue;
        }

        @Override
        public String toString() {
            String result = "";
            // Shows the int whenever text is empty; the timestamp is in whole seconds, e.g. 2500
            // ms prints "2s".
            result += name + " at " + timestamp / 1000 + "s of value " + (textValue.equals("") ? intValue : textValue) + "; ";
            return result;
        }
    }
}
