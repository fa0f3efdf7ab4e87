/*
 * Static meter state shared across screens: beats and beatType start as 4/4, and the option arrays
 * list what can be picked.
 */
package com.fensanex.NotationPad.config;

/**
 * The meter chosen in the beat-type panel: the one new bars take and a reset bar returns to.
 */
public class DisplaySettings {
	public static final int[] beatsOptions = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
	public static final int[] beatTypeOptions = {2, 4, 8};
	public static int beats = 4;
	public static int beatType = 4;
}
