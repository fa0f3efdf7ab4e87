/*
 * Stem direction with integer codes; fromCode maps each code back and returns null for unknown
 * codes.
 */
package com.fensanex.NotationPad.beam;

public enum Direction {
	DEFAULT(0),
	UP(1),
	DOWN(2);
	
	private int code = 0;
	Direction(int code) {
		this.code = code;
	}
	
	public static Direction fromCode(int code) {
		switch(code) {
		case 0: return DEFAULT;
		case 1: return UP;
		case 2: return DOWN;
		}
		
		return null;
	}
	
	public int getCode() {
		return this.code;
	}
}
