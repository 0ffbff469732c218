/*
 * Checks that WeatherStation and WidgetSettings survive a JSON round trip. Each test builds an
 * object, serialises it with toJSON, turns that into a string and parses it back, then rebuilds it
 * with the JSONObject constructor. The assertions require a distinct instance that is still equal,
 * so they rely on each class's equals covering the serialised fields.
 */
package com.lordanor.kulinglite.test;

import android.location.Location;
import junit.framework.TestCase;

import com.lordanor.kulinglite.observation.WeatherProvider;
import com.lordanor.kulinglite.observation.WeatherStation;
import com.lordanor.kulinglite.observation.WidgetSettings;

import org.json.JSONObject;

public class JSONTest extends TestCase {
    public void testWeatherStation() throws Exception {
        Location theLocation = new Location("test");
        theLocation.setLatitude(1.0);
        theLocation.setLongitude(-1.0);

        WeatherStation station1 = new WeatherStation("myWeatherStation",
                "South",
                123,
                WeatherProvider.DMI,
                80.0,
                theLocation);

        JSONObject jsonObject1 = station1.toJSON();

        String theJSON = jsonObject1.toString();

        JSONObject jsonObject2 = new JSONObject(theJSON);

        WeatherStation station2 = new WeatherStation(jsonObject2);

        // Identity comparison: the rebuilt object must be a new instance, so the equals check
        // below compares contents rather than references.
        assertFalse("WeatherStation is the same", station1==station2);
        assertTrue("WeatherStations aren't equal", station1.equals(station2));
    }

    public void testWidgetSettings() throws Exception {
        WidgetSettings widgetSettings1 = new WidgetSettings(123);

        Location theLocation = new Location("test");
        theLocation.setLatitude(1.0);
        theLocation.setLongitude(-1.0);
        WeatherStation theStation = new WeatherStation("WeatherStation",
                "South",
                123,
                WeatherProvider.DMI,
                80.0,
                theLocation);

        widgetSettings1.setStation(theStation);
        // Distinct values for rate and both colors make a swapped or dropped field fail the
        // equality check.
        widgetSettings1.setUpdateRate(123);
        widgetSettings1.setTextColor(222);
        widgetSettings1.setDetailTextColor(555);

        JSONObject jsonObject1 = widgetSettings1.toJSON();

        String theJSON = jsonObject1.toString();

        JSONObject jsonObject2 = new JSONObject(theJSON);

        WidgetSettings widgetSettings2 = new WidgetSettings(jsonObject2);

        assertFalse("WeatherStation is the same", widgetSettings1==widgetSettings2);
        assertTrue("WeatherStations aren't equal", widgetSettings1.equals(widgetSettings2));
    }
}
