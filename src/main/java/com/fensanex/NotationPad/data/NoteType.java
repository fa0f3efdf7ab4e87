/*
 * Lists every tool and symbol, and getCode makes each constant's position its stored number:
 * NoteWhole is 0 and RestNoteWhole is 8. Inserting, removing or reordering constants therefore
 * changes what saved files mean, and it changes the order that ScoreView compares by.
 */
package com.fensanex.NotationPad.data;

/**
 * Every tool and symbol of the editor, in the order the palettes list them (ScoreView compares
 * by that order). The code is what the JSON files store as "type".
 */
public enum NoteType {
	NoteWhole, NoteHalf, NoteQuarter, NoteEighth, Note16th, Note32nd, Note64th, Note128th,
	RestNoteWhole, RestNoteHalf, RestNoteQuarter, RestNoteEighth, RestNote16th, RestNote32nd, RestNote64th, RestNote128th,
	Dot, DoubleDot, Sharp, Flat, Resume, DoubleSharp, DoubleFlat, Tie, Slur, Tuplet,
	Forte, Staccato, Staccato2, Shake, Shake2, Tenuto, Tremolo, Appoggiando, Mordent, Mordent2, Echo, Echo2, Sostenuto,
	ArpeggioUp, ArpeggioDown,
	MF, F, FF, FFF, MP, P, PP, PPP, Dim, Cresc,
	AddMeasure, DeleteMeasure, Lyrics, RepeatForward, RepeatBackward, ChordSymbol, BeatType;

	public int getCode() {
		return ordinal();
	}
}
