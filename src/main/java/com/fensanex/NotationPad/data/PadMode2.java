package com.fensanex.NotationPad.data;

public enum PadMode2 {
	NONE,CHORDS,POWER,WEDGE
}
