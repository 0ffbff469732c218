/*
 * Builds WeatherStation objects from the bundled stations.json asset, whose top-level areas array
 * holds named areas, each with its own stations array. Each public call reads and parses the asset
 * again, and nothing is cached. Every station takes its area's name and the provider that
 * WeatherStationArea derives from that name, then its name, id, height and coordinates where
 * present. getAllAreas keeps the grouping, getAllStations flattens it, and getStation searches the
 * grouped result.
 */
package com.lordanor.kulinglite.observation;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser handling Weather Stations.
 * 
 * Object tree is as follows:
 * areas (area name determines the provider)
 * 		||
 *       ||_____ stations
 */
public class WeatherStationHandler
{
	/**
	 * Searches linearly by exact, case-sensitive name across all areas and returns the first match
	 * in file order. Returns null when nothing matches or when the asset could not be read.
	 */
	public static WeatherStation getStation( Context context, String name )
	{
		ArrayList<WeatherStationArea> areas = getAllAreas( context );

		for( int i = 0; i < areas.size(); i++ )
		{
			WeatherStationArea area = areas.get( i );
			for( int j = 0; j < area.stations.size(); j++ )
			{
				WeatherStation station = area.stations.get( j );
				if( station.getName().equals( name ) )
					return station;
			}
		}

		return null;
	}

	/**
	 * An area is added only after all its stations have been parsed, so after an IOException or
	 * JSONException the list holds the areas completed before the failure and drops the one in
	 * progress. The station ID comes from the "id" key here, not from the "stationID" key that
	 * WeatherStation's own JSON uses.
	 */
	public static ArrayList<WeatherStationArea> getAllAreas( Context context )
	{
		ArrayList<WeatherStationArea> areas = new ArrayList<WeatherStationArea>();
		JSONArray stationArray = null, areaArray = null;
		JSONObject jsonObj, jsonObjArea, jsonObjStation;
		String jsonLocation;

		try
		{
			jsonLocation = AssetJSONFile( "stations.json", context );

			jsonObj = new JSONObject( jsonLocation );
			areaArray = jsonObj.getJSONArray( "areas" );

			for( int i = 0; i < areaArray.length(); i++ )
			{
				jsonObjArea = (JSONObject) areaArray.get( i );
				WeatherStationArea area = new WeatherStationArea( jsonObjArea.getString( "name" ) );

				stationArray = jsonObjArea.getJSONArray( "stations" );
				for( int j = 0; j < stationArray.length(); j++ )
				{
					jsonObjStation = (JSONObject) stationArray.get( j );
					WeatherStation station = new WeatherStation();
					// Area and provider are set first, so every station carries them even when the
					// optional keys below are absent.
					station.setArea( area.name );
					station.setProvider( area.provider );

					if( jsonObjStation.has( "name" ) && !jsonObjStation.isNull( "name" ) )
						station.setName( jsonObjStation.getString( "name" ) );

					if( jsonObjStation.has( "id" ) && !jsonObjStation.isNull( "id" ) )
						station.setStationID( jsonObjStation.getInt( "id" ) );

					if( jsonObjStation.has( "height" ) && !jsonObjStation.isNull( "height" ) )
						station.setHeight( jsonObjStation.getDouble( "height" ) );

					// A location is attached only when both coordinates are present and non-null.
					if( ( jsonObjStation.has( "longitude" ) && jsonObjStation.has( "latitude" ) ) && !jsonObjStation.isNull( "longitude" ) && !jsonObjStation.isNull( "latitude" ) )
					{
						Location l = new Location( "" );
						l.setLatitude( jsonObjStation.getDouble( "latitude" ) );
						l.setLongitude( jsonObjStation.getDouble( "longitude" ) );
						station.setLocation( l );
					}

					area.stations.add( station );
				}
				areas.add( area );
			}
		} catch( IOException e )
		{
			e.printStackTrace();
		} catch( JSONException e )
		{
			e.printStackTrace();
		}

		return areas;
	}

	/**
	 * Uses the same parsing as getAllAreas but returns the stations as one flat list. On failure
	 * it keeps every station added before the error, including those from the area in progress.
	 */
	public static ArrayList<WeatherStation> getAllStations( Context context )
	{
		ArrayList<WeatherStation> stations = new ArrayList<WeatherStation>();
		JSONArray stationArray = null, areaArray = null;
		JSONObject jsonObj, jsonObjArea, jsonObjStation;
		String jsonLocation;

		try
		{
			jsonLocation = AssetJSONFile( "stations.json", context );

			jsonObj = new JSONObject( jsonLocation );
			areaArray = jsonObj.getJSONArray( "areas" );

			for( int i = 0; i < areaArray.length(); i++ )
			{
				jsonObjArea = (JSONObject) areaArray.get( i );
				WeatherStationArea area = new WeatherStationArea( jsonObjArea.getString( "name" ) );

				stationArray = jsonObjArea.getJSONArray( "stations" );
				for( int j = 0; j < stationArray.length(); j++ )
				{
					jsonObjStation = (JSONObject) stationArray.get( j );
					WeatherStation station = new WeatherStation();
					station.setArea( area.name );
					station.setProvider( area.provider );

					if( jsonObjStation.has( "name" ) && !jsonObjStation.isNull( "name" ) )
						station.setName( jsonObjStation.getString( "name" ) );

					if( jsonObjStation.has( "id" ) && !jsonObjStation.isNull( "id" ) )
						station.setStationID( jsonObjStation.getInt( "id" ) );

					if( jsonObjStation.has( "height" ) && !jsonObjStation.isNull( "height" ) )
						station.setHeight( jsonObjStation.getDouble( "height" ) );

					if( ( jsonObjStation.has( "longitude" ) && jsonObjStation.has( "latitude" ) ) && !jsonObjStation.isNull( "longitude" ) && !jsonObjStation.isNull( "latitude" ) )
					{
						Location l = new Location( "" );
						l.setLatitude( jsonObjStation.getDouble( "latitude" ) );
						l.setLongitude( jsonObjStation.getDouble( "longitude" ) );
						station.setLocation( l );
					}

					stations.add( station );
				}
			}
		} catch( IOException e )
		{
			e.printStackTrace();
		} catch( JSONException e )
		{
			e.printStackTrace();
		}

		return stations;
	}

	/**
	 * Reads the whole asset with a single read into a buffer sized by available(), then decodes
	 * the bytes with the platform default charset.
	 */
	private static String AssetJSONFile( String filename, Context c ) throws IOException
	{

		AssetManager manager = c.getAssets();
		InputStream file = manager.open( filename );

		byte[] formArray = new byte[file.available()];
		file.read( formArray );
		file.close();

		return new String( formArray );

	}
}
