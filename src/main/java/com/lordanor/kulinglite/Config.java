package com.lordanor.kulinglite;

public class Config {
	/**
	 * Base address for server requests, set by the system property kuling.api; GraphActivity
	 * appends /graph with station and provider parameters.
	 */
	public static final String API_BASE_URL = System.getProperty("kuling.api", "http://weather-api.example/api");
}
