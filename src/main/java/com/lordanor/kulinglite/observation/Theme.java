/*
 * Defines two colour themes, each giving a background colour and a detail colour; fromColor maps
 * black or dark grey to DARK and any other colour to LIGHT.
 */
package com.lordanor.kulinglite.observation;

import android.graphics.Color;

public enum Theme
{
	DARK, LIGHT;

	public static Theme fromColor( Integer c )
	{
		return c != Color.BLACK && c != Color.DKGRAY ? LIGHT : DARK;
	}

	public String toString()
	{
		return this == DARK ? "Dark" : "Light";
	}

	public Integer color()
	{
		return this == DARK ? Color.BLACK : Color.WHITE;
	}

	public Integer detailColor()
	{
		return this == DARK ? Color.DKGRAY : Color.LTGRAY;
	}
}
