package com.lordanor.kulinglite;

public class Config {
	/**
	 * Base address for server requests; GraphActivity appends /graph with station and provider
	 * parameters.
	 */
	public static final String API_BASE_URL = "http://weather-api.example/api";
}
