/*
 * Lists the weather data sources, each carrying the lowercase name that toString returns and that
 * fetch sends as the provider parameter.
 */
package com.lordanor.kulinglite.observation;

public enum WeatherProvider
{
	SMHI("smhi"), DMI("dmi"), NotAvailable("NotAvailable");

	private String name = null;

	WeatherProvider( String name )
	{
		setName(name);
	}
	
	public boolean equalsName( String otherName )
	{
		return otherName == null ? false : this.name.equals(otherName);
	}

	/**
	 * Matches case-insensitively against that name, so both "dmi" and "DMI" give DMI; null or
	 * unknown text gives NotAvailable.
	 */
	public static WeatherProvider fromString( String s )
	{
		if (s != null)
			for (WeatherProvider p : WeatherProvider.values())
				if (s.equalsIgnoreCase(p.toString()))
					return p;

		return NotAvailable;
	}

	private void setName( String name )
	{
		this.name = name == null ? "NotAvailable" : name;
	}

	private String getName()
	{
		return this.name != null ? this.name : "NotAvailable";
	}

	@Override
	public String toString()
	{
		return this.getName();
	}
}
