/*
 * Describes one weather station: its name, area, numeric ID, provider, height and optional
 * location, built from the bundled station list, from the full constructor or from saved JSON. The
 * setters and getters replace null with placeholders (empty text, -1 or NotAvailable), so only the
 * location can be null. toJSON writes the keys that the JSONObject constructor reads, so a station
 * can round-trip through storage inside an Observation.
 */
package com.lordanor.kulinglite.observation;

import android.location.Location;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherStation
{
	public final static String URI_SCHEME = "WeatherStation";

	private String name = "";
	private String area = "";
	private Integer stationID = -1;
	private WeatherProvider provider = WeatherProvider.NotAvailable;
	/**
	 * A value of -1.0 marks an unknown height, and Observation.toString hides it.
	 */
	private Double height = -1.0;
	private Location location = null;

	public WeatherStation()
	{}

	public WeatherStation( String name, String area, Integer stationID, WeatherProvider provider, Double height, Location location )
	{
		setName(name);
		setArea(area);
		setStationID(stationID);
		setProvider(provider);
		setHeight(height);
		setLocation(location);
	}

	/**
	 * Each key that is absent or JSON null falls back to its placeholder. A location is created
	 * only when both coordinates are present. A JSONException is printed and swallowed, which
	 * leaves the later fields at their defaults.
	 */
	public WeatherStation( JSONObject obj )
	{
		try
		{
			name = obj.has("name") && !obj.isNull("name") ? obj.getString("name") : "";
			area = obj.has("area") && !obj.isNull("area") ? obj.getString("area") : "";
			height = obj.has("height") && !obj.isNull("height") ? obj.getDouble("height") : -1.0;
			stationID = obj.has("stationID") && !obj.isNull("stationID") ? obj.getInt("stationID") : -1;
			provider = obj.has("provider") && !obj.isNull("provider") ? WeatherProvider.fromString(obj.getString("provider")) : WeatherProvider.NotAvailable;

			if (obj.has("latitude") && obj.has("longitude") && !obj.isNull("latitude") && !obj.isNull("longitude"))
			{
				location = new Location("");
				location.setLatitude(obj.getDouble("latitude"));
				location.setLongitude(obj.getDouble("longitude"));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getName()
	{
		return this.name != null ? this.name : "";
	}

	public void setArea(String area) {
		this.area = area == null ? "" : area;
	}

	public String getArea()
	{
		return this.area != null ? this.area : "";
	}

	public void setStationID(Integer stationID) {
		this.stationID = stationID != null ? stationID : -1;
	}

	public Integer getStationID()
	{
		return this.stationID != null ? this.stationID : -1;
	}

	public void setProvider(WeatherProvider provider) {
		this.provider = provider == null ? WeatherProvider.NotAvailable : provider;
	}

	public WeatherProvider getProvider()
	{
		return this.provider != null ? this.provider : WeatherProvider.NotAvailable;
	}

	public void setLocation(Location l) {
		this.location = l;
	}

	public Location getLocation()
	{
		return this.location;
	}

	public void setHeight(Double height) {
		this.height = height != null ? height : -1.0;
	}

	public Double getHeight()
	{
		return this.height != null ? this.height : -1.0;
	}

	/**
	 * Name and area must match ignoring case, while ID, height and provider must match exactly;
	 * the location is not compared.
	 */
	@Override
	public boolean equals( Object o )
	{
		if (o instanceof WeatherStation)
		{
			WeatherStation otherStation = (WeatherStation) o;
			if (this.name.equalsIgnoreCase(otherStation.name) &&
					this.area.equalsIgnoreCase(otherStation.area) &&
					this.stationID.equals(otherStation.stationID) &&
					this.height.equals(otherStation.height) &&
					this.provider.equals(otherStation.provider))
				return true;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Lowercases the name with the root locale, which matches the case-insensitive name test
		// in equals, so equal stations get the same hash.
		return this.name.toLowerCase(Locale.ROOT).hashCode();
	}

	public JSONObject toJSON()
	{
		JSONObject obj = new JSONObject();

		try
		{
			obj.put("name", getName());
			obj.put("area", getArea());
			obj.put("stationID", getStationID());
			// Writes the enum constant name, such as "SMHI"; WeatherProvider.fromString accepts it
			// because it ignores case.
			obj.put("provider", getProvider().name());
			obj.put("height", getHeight());

			Location l = this.getLocation();
			if (l != null)
			{
				obj.put("latitude", l.getLatitude());
				obj.put("longitude", l.getLongitude());
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			// On failure the caller receives null instead of a partial object.
			obj = null;
		}

		return obj;
	}
}
