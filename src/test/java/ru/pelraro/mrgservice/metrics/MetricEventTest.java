/*
 * Checks MetricEvent's builder and its JSON form. Robolectric supplies working Android org.json
 * classes on the JVM. The tests cover the defaults, the fields that can be set, an eventTime in
 * whole seconds, and that a null metric code adds no key.
 */
package ru.pelraro.mrgservice.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetricEventTest {
    @Test
    public void builtEventHoldsItsIdDefaultsAndEventTime() throws Exception {
        // eventTime is in whole seconds, so it must lie between the clock read in seconds before
        // the build and after it.
        long before = System.currentTimeMillis() / 1000;
        JSONObject json = MetricEvent.newEvent(7).build().toJson();
        assertEquals(7, json.getInt("metricId"));
        assertEquals(1, json.getInt("value"));
        assertEquals(0, json.getInt("level"));
        assertEquals(0, json.getInt("objectId"));
        assertTrue(json.getLong("eventTime") >= before);
        assertTrue(json.getLong("eventTime") <= System.currentTimeMillis() / 1000);

        JSONObject byCode = MetricEvent.newEvent("code").setLevel(3).setValue(5).setObjectId(9).build().toJson();
        assertEquals("code", byCode.getString("metricCode"));
        assertEquals(3, byCode.getInt("level"));
        assertEquals(5, byCode.getInt("value"));
        assertEquals(9, byCode.getInt("objectId"));
    }

    @Test
    public void nullMetricCodeIsLeftOut() throws Exception {
        JSONObject json = MetricEvent.newEvent((String) null).build().toJson();
        assertFalse(json.has("metricCode"));
        // The length check also fails if any other key is written in place of the missing
        // metricCode.
        assertEquals(4, json.length());
    }
}
