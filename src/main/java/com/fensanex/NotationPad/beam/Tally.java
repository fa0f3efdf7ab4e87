/*
 * Pairs a public double value with a package-private int count.
 */
package com.fensanex.NotationPad.beam;

public class Tally {
	public double value;
	int count;
	
	public Tally(double value, int count) {
		this.value = value;
		this.count = count;
	}
}
