/*
 * Holds one weather reading for a station and moves it between the server's JSON, the app and
 * display text. fetch builds a request URL from a WeatherStation, parses the response through the
 * JSONObject constructor, then attaches the given station. toJSON writes the same shape back
 * (updated_at, station, and a one-element stations array), so a saved reading can be rebuilt by
 * that constructor. Absent readings stay null, and wind direction falls back to NotAvailable. The
 * date is separate from lastUpdate: it is set only through setDate, and compareTo orders by it,
 * newest first.
 */
package com.lordanor.kulinglite.observation;

import android.util.Log;

import com.lordanor.kulinglite.Config;
import com.lordanor.kulinglite.exception.KulingApiException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Observation implements Comparable<Observation>
{
	public final static String URI_SCHEME = "Observation";

	/**
	 * All instances share this formatter, which setDate uses for parsing and getDate for
	 * formatting; the English locale keeps day and month names independent of the device language.
	 */
	static SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

	private Date date = null;
	private String lastUpdate = null;
	private Double windSpeed = null;
	private Double windSpeedCast = null;
	/**
	 * Kept non-null by this default and by setWindDirection, so callers can compare against
	 * NotAvailable instead of checking for null.
	 */
	private WindDirection windDirection = WindDirection.NotAvailable;
	private Double celsius = null;
	private Double humidity = null;
	private Double sight = null;
	private WeatherStation station = null;

	public Observation()
	{}

	/**
	 * Reads the station object, updated_at, and only the first element of the stations array; any
	 * further elements are ignored. A key that is missing or JSON null leaves its field at the
	 * default. A JSONException is printed and swallowed, so fields set before the failure keep
	 * their values and the rest stay at their defaults.
	 */
	public Observation(JSONObject obj)
	{
		JSONObject temp;
		try
		{
			if (obj.has("station") && !obj.isNull("station"))
				setStation(new WeatherStation(obj.getJSONObject("station")));

			if (obj.has("updated_at") && !obj.isNull("updated_at"))
				setLastUpdate(obj.getString("updated_at"));

			if (obj.has("stations") && !obj.isNull("stations"))
			{
				JSONArray stations = obj.getJSONArray("stations");

				if (stations.length() > 0)
				{
					temp = stations.getJSONObject(0);

					if (temp.has("wind_direction") && !temp.isNull("wind_direction"))
						setWindDirection(WindDirection.fromInt(temp.getInt("wind_direction")));

					if (temp.has("wind_speed") && !temp.isNull("wind_speed"))
						setWindSpeed(temp.getDouble("wind_speed"));

					if (temp.has("wind_speed_cast") && !temp.isNull("wind_speed_cast"))
						setWindSpeedCast(temp.getDouble("wind_speed_cast"));

					if (temp.has("celsius") && !temp.isNull("celsius"))
						setCelsius(temp.getDouble("celsius"));

					if (temp.has("sight") && !temp.isNull("sight"))
						setSight(temp.getDouble("sight"));

					if (temp.has("humidity") && !temp.isNull("humidity"))
						setHumidity(temp.getDouble("humidity"));
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void setStation( WeatherStation station )
	{
		this.station = station;
	}

	public WeatherStation getStation()
	{
		return this.station;
	}

	/**
	 * Requires a non-null string; surrounding whitespace is removed before storing.
	 */
	public void setLastUpdate( String s )
	{
		lastUpdate = s.trim();
	}

	public String getLastUpdate()
	{
		return lastUpdate;
	}

	public WindDirection getWindDirection()
	{
		return windDirection != null ? windDirection : WindDirection.NotAvailable;
	}

	public void setWindDirection( WindDirection i )
	{
		windDirection = i == null ? WindDirection.NotAvailable : i;
	}

	public void setWindSpeed( Double d )
	{
		windSpeed = d;
	}

	public Double getWindSpeed()
	{
		return windSpeed;
	}

	public void setSight( Double d )
	{
		sight = d;
	}

	public Double getSight()
	{
		return sight;
	}

	public void setWindSpeedCast( Double d )
	{
		windSpeedCast = d;
	}

	public Double getWindSpeedCast()
	{
		return windSpeedCast;
	}

	public void setCelsius( Double d )
	{
		celsius = d;
	}

	public Double getCelsius()
	{
		return celsius;
	}

	public void setHumidity( Double d )
	{
		humidity = d;
	}

	public Double getHumidity()
	{
		return humidity;
	}

	/**
	 * Formats the stored date with the shared formatter, so a date must have been set first.
	 */
	public String getDate()
	{
		return dateFormatter.format(date);
	}

	public void setDate( Date d )
	{
		date = d;
	}

	/**
	 * Pads the string with zeros until it ends in "00", so a short zone offset becomes the
	 * four-digit form that the Z pattern parses; for example "+01" becomes "+010" and then
	 * "+0100". A string that still cannot be parsed is rethrown as an unchecked exception. The
	 * argument must not be null.
	 */
	public void setDate( String s )
	{
		while (!s.endsWith("00"))
			s += "0";

		try
		{
			date = dateFormatter.parse(s.trim());
		} catch (ParseException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Makes a shallow copy: the new object shares the same station and Date instances with this
	 * one.
	 */
	public Observation copy()
	{
		Observation o = new Observation();

		o.lastUpdate = lastUpdate;
		o.windSpeed = windSpeed;
		o.windDirection = windDirection;
		o.date = date;
		o.windSpeedCast = windSpeedCast;
		o.celsius = celsius;
		o.humidity = humidity;
		o.station = station;
		o.sight = sight;

		return o;
	}

	@Override
	public String toString()
	{
		// Builds Swedish display text with one line for each value that is present; absent values
		// produce no line, so an empty observation yields an empty string.
		StringBuilder sb = new StringBuilder();

		if (getWindSpeed() != null)
			sb.append("Medelvind: " + getWindSpeed().toString() + " m/s\n");

		if (getWindSpeedCast() != null)
			sb.append("Byvind: " + getWindSpeedCast().toString() + " m/s\n");

		if (getWindDirection() != WindDirection.NotAvailable)
			sb.append("Vind riktning: " + getWindDirection().toString() + "\n");

		if (getCelsius() != null)
			sb.append("Temperatur: " + getCelsius() + " \u00b0C\n");

		if (getHumidity() != null)
			sb.append("Fuktighet: " + getHumidity() + "%\n");

		if (getSight() != null)
			sb.append("Sikt: " + getSight() + " m\n");

		// A height of -1 is the WeatherStation placeholder for an unknown height, so it is not
		// shown.
		if (getStation() != null && getStation().getHeight() != null && getStation().getHeight() != -1)
			sb.append("Stationsh\u00f6jd: " + getStation().getHeight() + " m\n");

		if (getLastUpdate() != null)
			sb.append("\nUppdaterad: " + getLastUpdate() + "\n");

		return sb.toString();
	}

	/**
	 * Hashes only the date, wind direction, wind speed and lastUpdate; equals compares all of
	 * these among others, so equal objects always share a hash.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;

		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((windDirection == null) ? 0 : windDirection.hashCode());
		result = prime * result + ((windSpeed == null) ? 0 : windSpeed.hashCode());
		result = prime * result + ((lastUpdate == null) ? 0 : lastUpdate.hashCode());

		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		Observation other = (Observation) obj;

		if (date == null)
		{
			if (other.date != null)
				return false;
		}
		else if (!date.equals(other.date))
			return false;

		if (windDirection == null)
		{
			if (other.windDirection != null)
				return false;
		}
		else if (!windDirection.equals(other.windDirection))
			return false;

		if (windSpeed == null)
		{
			if (other.windSpeed != null)
				return false;
		}
		else if (!windSpeed.equals(other.windSpeed))
			return false;

		if (lastUpdate == null)
		{
			if (other.lastUpdate != null)
				return false;
		}
		else if (!lastUpdate.equals(other.lastUpdate))
			return false;

		if (station == null)
		{
			if (other.station != null)
				return false;
		} else if (!station.equals(other.station))
			return false;

		if (sight == null)
		{
			if (other.sight != null)
				return false;
		} else if (!sight.equals(other.sight))
			return false;

		if (celsius == null)
		{
			if (other.celsius != null)
				return false;
		} else if (!celsius.equals(other.celsius))
			return false;

		if (humidity == null)
		{
			if (other.humidity != null)
				return false;
		} else if (!humidity.equals(other.humidity))
			return false;

		return true;
	}

	/**
	 * We want to sort by newest observation first.
	 */
	@Override
	public int compareTo( Observation another )
	{
		// The comparison is reversed: if this date is earlier than the other's, the result is
		// positive and this sorts after it. A null argument gives 1, placing this after it. Both
		// dates must be set.
		return another == null ? 1 : another.date.compareTo(date);
	}

	/**
	 * Makes a blocking network call: builds the request from the station, reads the whole body as
	 * one JSON object, and turns it into an Observation bound to the given station. Network,
	 * encoding and JSON errors all become KulingApiException, and so does an empty response body.
	 */
	public static Observation fetch( WeatherStation station )
																													throws KulingApiException
	{
		WeatherProvider provider = station.getProvider();
		String u, stationString;

		// DMI stations are addressed by numeric ID, and stations of other providers by name.
		if (provider == WeatherProvider.DMI)
			stationString = station.getStationID().toString();
		else
			stationString = station.getName();

		try
		{
			// URLEncoder uses form encoding, which turns a space into "+"; replacing that with
			// "%20" gives proper query encoding, so "A B" is sent as "A%20B".
			stationString = URLEncoder.encode(stationString, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e)
		{
			throw new KulingApiException(e.getMessage());
		}

		u = Config.API_BASE_URL + "/observation/station?provider=" + provider.toString() + "&station=" + stationString;

		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse r;
		HttpGet getRequest = new HttpGet(u);

		String resp = null;
		JSONObject json = null;

		try
		{
			r = httpClient.execute(getRequest);
			HttpEntity resEntity = r.getEntity();

			if (resEntity != null)
			{
				resp = EntityUtils.toString(resEntity);
				json = new JSONObject(resp);
			}
		} catch (UnsupportedEncodingException e)
		{
			throw new KulingApiException(e.getMessage());
		} catch (IOException e)
		{
			throw new KulingApiException(e.getMessage());
		} catch (JSONException e)
		{
			throw new KulingApiException(e.getMessage());
		} finally
		{
			// This runs only after the body has been read into a string, so shutting down the
			// connection manager here does not cut off parsing.
			httpClient.getConnectionManager().shutdown();
		}

		Log.d("Kuling", "RESPONSE " + resp);

		if (json == null)
			throw new KulingApiException("JSON is null");

		Observation o = new Observation(json);
		// The passed station overrides whatever station the response contained.
		o.setStation(station);

		if(o == null) throw new KulingApiException("Observation is null");
		return o;
	}

	/**
	 * Requires a station, because its JSON is written unconditionally. org.json drops a key whose
	 * value is null, so absent readings are omitted, and the constructor leaves them null when the
	 * JSON is read back.
	 */
	public JSONObject toJSON()
	{
		JSONObject jsonResult = new JSONObject();

		try
		{
			jsonResult.put("updated_at", getLastUpdate());
			jsonResult.put("station", getStation().toJSON());

			JSONObject temp = new JSONObject();
			// Stored as the integer from toInt, the same form the constructor passes to fromInt.
			temp.put("wind_direction", getWindDirection().toInt());
			temp.put("wind_speed", getWindSpeed());
			temp.put("wind_speed_cast", getWindSpeedCast());
			temp.put("celsius", getCelsius());
			temp.put("sight", getSight());
			temp.put("humidity", getHumidity());

			JSONArray tempStationArray = new JSONArray();
			tempStationArray.put(temp);

			jsonResult.put("stations", tempStationArray);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonResult;
	}
}
