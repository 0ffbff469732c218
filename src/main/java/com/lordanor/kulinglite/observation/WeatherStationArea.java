/*
 * Groups the stations of one named area and sets their provider from that name: "DMI" in any case
 * gives DMI, and any other name gives SMHI. The name must not be null.
 */
package com.lordanor.kulinglite.observation;

import java.util.ArrayList;

public class WeatherStationArea
{
	ArrayList<WeatherStation> stations = new ArrayList<WeatherStation>();
	WeatherProvider provider = WeatherProvider.NotAvailable;
	String name = null;

	public WeatherStationArea(String name)
	{
		this.name = name;
		if(name.equalsIgnoreCase("DMI"))
			this.provider = WeatherProvider.DMI;
		else
			this.provider = WeatherProvider.SMHI;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public WeatherProvider getProvider()
	{
		return this.provider;
	}

	/**
	 * Returns the live list, which WeatherStationHandler fills directly.
	 */
	public ArrayList<WeatherStation> getStations()
	{
		return this.stations;
	}
}
