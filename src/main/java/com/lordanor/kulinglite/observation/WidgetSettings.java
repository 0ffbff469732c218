/*
 * Holds the display settings of one widget (id, weather station, update rate and two text colours)
 * and converts them to and from JSON. Both constructors first set every field to its default.
 * Setters and getters swap null for the default, so callers never see a null number. toJSON writes
 * the same keys the JSON constructor reads, so the two form a round trip.
 */
package com.lordanor.kulinglite.observation;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetSettings {
    private Integer widgetId;
    private WeatherStation station;
	private Integer updateRate;
	private Integer textColor;
	private Integer detailTextColor;
	
	public static final String URI_SCHEME = "WidgetSettings";
	public static final String DEFAULT_STATION = "Kuggören";
	public static final Integer DEFAULT_UPDATE_RATE = 30;
	/**
	 * The colour defaults come from the light theme, so new widgets start with its main and detail
	 * colours.
	 */
	public static final Integer DEFAULT_TEXT_COLOR = Theme.LIGHT.color();
	public static final Integer DEFAULT_DETAIL_TEXT_COLOR = Theme.LIGHT.detailColor();
	
    /**
     * The id is first set to 0 and then replaced through setWidgetId. The station stays null, so
     * getStation returns a fresh WeatherStation until one is set.
     */
    public WidgetSettings(int widgetId) {
    	this.widgetId = 0;
    	station = null;
    	updateRate = DEFAULT_UPDATE_RATE;
    	textColor = DEFAULT_TEXT_COLOR;
    	detailTextColor = DEFAULT_DETAIL_TEXT_COLOR;
    	setWidgetId(widgetId);
    }
    
    /**
     * A key that is missing or holds JSON null keeps its default. If a value has the wrong type,
     * for example "updateRate":"fast", getInt throws and the rest are skipped: widgetId and
     * station stay as read, and updateRate and the colours keep their defaults.
     */
    public WidgetSettings(JSONObject jsonSettings) {
    	widgetId = 0;
    	station = null;
    	updateRate = DEFAULT_UPDATE_RATE;
    	textColor = DEFAULT_TEXT_COLOR;
    	detailTextColor = DEFAULT_DETAIL_TEXT_COLOR;

    	try {
			widgetId = jsonSettings.has("widgetId") && !jsonSettings.isNull("widgetId") ? jsonSettings.getInt("widgetId") : 0;
			station = jsonSettings.has("station") && !jsonSettings.isNull("station") ? new WeatherStation(jsonSettings.getJSONObject("station")) : null;
			updateRate = jsonSettings.has("updateRate") && !jsonSettings.isNull("updateRate") ? jsonSettings.getInt("updateRate") : DEFAULT_UPDATE_RATE;
			textColor = jsonSettings.has("textColor") && !jsonSettings.isNull("textColor") ? jsonSettings.getInt("textColor") : DEFAULT_TEXT_COLOR;
			detailTextColor = jsonSettings.has("detailTextColor") && !jsonSettings.isNull("detailTextColor") ? jsonSettings.getInt("detailTextColor") : DEFAULT_DETAIL_TEXT_COLOR;
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Setters map null to 0 or to the matching default instead of storing it.
     */
    public void setWidgetId(Integer widgetId)
    {
    	this.widgetId = widgetId != null ? widgetId : 0;
    }
    
    public void setStation(WeatherStation station)
    {
		this.station = station;
    }
    
    public void setUpdateRate(Integer updateRate)
    {
    	this.updateRate = updateRate != null ? updateRate : DEFAULT_UPDATE_RATE;
    }
    
    public void setTextColor(Integer textColor)
    {
    	this.textColor = textColor != null ? textColor : DEFAULT_TEXT_COLOR;
    }
    
    public void setDetailTextColor(Integer detailTextColor)
    {
    	this.detailTextColor = detailTextColor != null ? detailTextColor : DEFAULT_DETAIL_TEXT_COLOR;
    }
    
    public Integer getWidgetId()
    {
    	return widgetId != null ? widgetId : 0;
    }
    
    /**
     * While no station is set, each call returns a new WeatherStation, so changes made to that
     * object are not kept in these settings.
     */
    public WeatherStation getStation()
    {
    	return station != null ? station : new WeatherStation();
    }
    
    public Integer getUpdateRate()
    {
    	return updateRate != null ? updateRate : DEFAULT_UPDATE_RATE;
    }
    
    public Integer getTextColor()
    {
    	return textColor != null ? textColor : DEFAULT_TEXT_COLOR;
    }
    
    public Integer getDetailTextColor()
    {
    	return detailTextColor != null ? detailTextColor : DEFAULT_DETAIL_TEXT_COLOR;
    }
    
	@Override 
	public boolean equals(Object that) {
		boolean rv = false;
		if( that instanceof WidgetSettings) {
			WidgetSettings thatSettings = (WidgetSettings)that;
			rv = (widgetId == null && thatSettings.widgetId == null || widgetId.equals(thatSettings.widgetId)) &&
				 (station == null ? thatSettings.station == null : station.equals(thatSettings.station)) &&
				 (updateRate == null && thatSettings.updateRate == null || updateRate.equals(thatSettings.updateRate)) &&
				 (textColor == null && thatSettings.textColor == null || textColor.equals(thatSettings.textColor)) &&
				 (detailTextColor == null && thatSettings.detailTextColor == null || detailTextColor.equals(thatSettings.detailTextColor));
		}
		return rv;
	}
	
	@Override 
	public int hashCode() {
		return getWidgetId().hashCode();
	}
	   

    /**
     * Values are written through the getters, so an unset station is written as a default
     * WeatherStation's JSON. Returns null if any put fails, so callers must check for null.
     */
    public JSONObject toJSON() {
        JSONObject jsonWidgetSetting = new JSONObject();
        
        try {
			jsonWidgetSetting.put("widgetId", getWidgetId());
			jsonWidgetSetting.put("station", getStation().toJSON());
			jsonWidgetSetting.put("updateRate", getUpdateRate());
			jsonWidgetSetting.put("textColor", getTextColor());
			jsonWidgetSetting.put("detailTextColor", getDetailTextColor());
		} catch (JSONException e) {
			jsonWidgetSetting = null;
			e.printStackTrace();
		}
        
        return jsonWidgetSetting;
    }         
}
