/*
 * Tests the model classes directly: Observation and WeatherStation JSON round trips, the
 * Observation summary text, sorting observations by date, the conversions of wind degrees,
 * provider names, colours and subscription ids, and lookups in the bundled station list by name
 * and by area.
 */
package com.lordanor.kulinglite.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;

import com.lordanor.kulinglite.Host;
import com.lordanor.kulinglite.R;
import com.lordanor.kulinglite.subscription.SubscriptionHandler;
import com.lordanor.kulinglite.subscription.SubscriptionSku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	private final Context app = Host.context();

	@Test
	public void observationJsonRoundTripKeepsEachDirection() throws Exception {
		// Every compass direction is tried; NotAvailable is left out.
		for (WindDirection direction : Arrays.asList(WindDirection.North, WindDirection.NorthEast, WindDirection.East,
				WindDirection.SouthEast, WindDirection.South, WindDirection.SouthWest, WindDirection.West, WindDirection.NorthWest)) {
			Observation observation = new Observation();
			observation.setStation(WeatherStationHandler.getStation(app, "Landsort"));
			observation.setLastUpdate("2026-12-16 12:00");
			observation.setWindDirection(direction);
			observation.setWindSpeed(7.5);
			observation.setWindSpeedCast(10.0);
			observation.setCelsius(-1.5);
			observation.setHumidity(80.0);
			observation.setSight(9000.0);

			// Goes through a JSON string, as stored data would, and expects equals to hold for the
			// whole observation.
			Observation back = new Observation(new JSONObject(observation.toJSON().toString()));
			assertEquals(direction, back.getWindDirection());
			assertEquals(observation, back);
		}
		// A station without a height compares with its own round trip.
		WeatherStation noHeight = new WeatherStation(new JSONObject("{\"name\":\"Ven\",\"provider\":\"SMHI\"}"));
		assertEquals(noHeight, new WeatherStation(noHeight.toJSON()));
	}

	@Test
	public void summaryNamesOnlyWhatIsKnown() {
		Observation observation = new Observation();
		observation.setWindSpeed(5.0);
		// The padded update time appears trimmed, and fields left unset give no line, so only the
		// wind speed line comes before the blank line.
		observation.setLastUpdate("  2026-12-16 12:00 ");
		observation.setStation(new WeatherStation());
		assertEquals("Medelvind: 5.0 m/s\n\nUppdaterad: 2026-12-16 12:00\n", observation.toString());
	}

	/**
	 * English dates parse on a Swedish device too. Its own sandbox (instrumentedPackages) loads
	 * Observation afresh under that locale.
	 */
	@Test
	@Config(qualifiers = "sv-rSE", instrumentedPackages = "com.lordanor.kulinglite.observation")
	public void observationsSortNewestFirst() {
		Observation older = new Observation();
		// The two dates use different offset forms, "+01" and "+0100", and both must parse.
		older.setDate("Wed, 16 Dec 2026 11:00:00 +01");
		Observation newer = new Observation();
		newer.setDate("Wed, 16 Dec 2026 12:00:00 +0100");
		List<Observation> observations = new ArrayList<Observation>(Arrays.asList(older, newer));
		// Sorting puts the later observation first, so compareTo orders newest first.
		Collections.sort(observations);
		assertEquals(Arrays.asList(newer, older), observations);
		// Any observation compares as greater than null.
		assertEquals(1, older.compareTo(null));
	}

	@Test
	public void conversions() {
		// Degrees on both sides of north, 350 and 10, give North, and 22, 67 and 337 are checked
		// at the edges of their directions.
		assertEquals(WindDirection.North, WindDirection.fromInt(350));
		assertEquals(WindDirection.North, WindDirection.fromInt(10));
		assertEquals(WindDirection.East, WindDirection.fromInt(100));
		assertEquals(WindDirection.North, WindDirection.fromInt(22));
		assertEquals(WindDirection.NorthEast, WindDirection.fromInt(67));
		assertEquals(WindDirection.NorthWest, WindDirection.fromInt(337));
		assertEquals(R.drawable.northeast, WindDirection.NorthEast.toDrawable());
		assertEquals(R.drawable.direction, WindDirection.NotAvailable.toDrawable());
		// NotAvailable's text is the name of the plain direction drawable.
		assertEquals("direction", WindDirection.NotAvailable.toString());

		// Provider names match in any case; null and unknown names give NotAvailable.
		assertEquals(WeatherProvider.DMI, WeatherProvider.fromString("DMI"));
		assertEquals(WeatherProvider.SMHI, WeatherProvider.fromString("smhi"));
		assertEquals(WeatherProvider.NotAvailable, WeatherProvider.fromString(null));
		assertEquals(WeatherProvider.NotAvailable, WeatherProvider.fromString("fmi"));
		assertEquals("dmi", WeatherProvider.DMI.toString());

		// Black and dark grey count as the dark theme; any other colour falls back to light.
		assertEquals(Theme.DARK, Theme.fromColor(Color.BLACK));
		assertEquals(Theme.DARK, Theme.fromColor(Color.DKGRAY));
		assertEquals(Theme.LIGHT, Theme.fromColor(Color.RED));

		assertEquals(SubscriptionSku.Silver, SubscriptionSku.fromString("kuling_silver"));
		assertEquals(SubscriptionSku.Bronze, SubscriptionSku.fromString("KULING_BRONS"));
		// An unknown id gives null from fromString, yet the same id read back from storage gives
		// None.
		assertNull(SubscriptionSku.fromString("kuling_platina"));
		app.getSharedPreferences("Kuling", Context.MODE_PRIVATE).edit().putString("Subscription", "kuling_platina").commit();
		assertEquals(SubscriptionSku.None, SubscriptionHandler.getPersistedSubscriptionSku(app));
	}

	@Test
	public void stationLookUps() {
		WeatherStation kuggoren = WeatherStationHandler.getStation(app, "Kuggören");
		assertEquals("Bottenhavet", kuggoren.getArea());
		assertEquals(WeatherProvider.SMHI, kuggoren.getProvider());
		assertEquals(127380, (int) kuggoren.getStationID());
		assertEquals(17.5197, kuggoren.getLocation().getLongitude(), 1e-9);
		// Lookup by name is case-sensitive: a lower-case first letter finds nothing.
		assertNull(WeatherStationHandler.getStation(app, "kuggören"));

		WeatherStation drogden = WeatherStationHandler.getStation(app, "Drogden Fyr");
		assertEquals(WeatherProvider.DMI, drogden.getProvider());
		// DMI stations carry no location.
		assertNull(drogden.getLocation());

		List<WeatherStationArea> areas = WeatherStationHandler.getAllAreas(app);
		assertEquals(4, areas.size());
		assertEquals(3, areas.get(1).getStations().size());
		assertEquals(WeatherProvider.DMI, areas.get(3).getProvider());

		List<WeatherStation> stations = WeatherStationHandler.getAllStations(app);
		// getAllStations follows the area order, so the first area's first station leads and the
		// last DMI station ends the list.
		assertEquals(10, stations.size());
		assertEquals(kuggoren, stations.get(0));
		assertEquals("Skagen Fyr", stations.get(9).getName());
	}
}
