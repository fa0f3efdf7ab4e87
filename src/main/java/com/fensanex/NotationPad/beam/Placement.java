/*
 * Three stem placements for a measure, each with the integer code stored as JSON "type"; fromValue
 * returns null for other codes.
 */
package com.fensanex.NotationPad.beam;

public enum Placement
{
	DEFAULT( 1 ),
	UPPER( 2 ),
	LOWER( 3 );

	private int value = 0;

	private Placement( int value )
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	public static Placement fromValue( int value )
	{
		switch( value )
		{
		case 1:
			return DEFAULT;
		case 2:
			return UPPER;
		case 3:
			return LOWER;
		}
		return null;
	}
}
