/*
 * Returns new Dates shifted or set through a Calendar in the default time zone and locale, leaving
 * the given Date unchanged.
 */
package com.lordanor.kulinglite.observation;

import java.util.Calendar;
import java.util.Date;

public class Utils
{
	public static Date addDays( Date date, int days )
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime( date );
		// Calendar rolls over month and year ends, so Jan 31 plus 1 gives Feb 1; a negative count
		// goes back.
		calendar.add( Calendar.DAY_OF_MONTH, days );
		return calendar.getTime();
	}

	/**
	 * The same day as date, at the given time of day.
	 */
	public static Date setTime( Date date, int hour, int minute, int second, int millisecond )
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime( date );
		// HOUR_OF_DAY takes 0 to 23.
		calendar.set( Calendar.HOUR_OF_DAY, hour );
		calendar.set( Calendar.MINUTE, minute );
		calendar.set( Calendar.SECOND, second );
		calendar.set( Calendar.MILLISECOND, millisecond );
		return calendar.getTime();
	}
}
