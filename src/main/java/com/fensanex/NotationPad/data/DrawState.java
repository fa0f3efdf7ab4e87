/*
 * Mutable drawing data: measure range, position, width, selection flag and hairpins.
 */
package com.fensanex.NotationPad.data;

import android.graphics.PointF;

import com.fensanex.NotationPad.hairpin.Hairpin;

import java.util.ArrayList;

public class DrawState {
	/**
	 * Static, so one label is shared by every instance.
	 */
	public static String label="";
	public int firstMeasure=0;
	public int measureCount=0;
	public PointF position=new PointF(0,0);
	public float width=0;
	public boolean selected=false;
	public ArrayList<Hairpin> hairpins=new ArrayList<Hairpin>();
}
