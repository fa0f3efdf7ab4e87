/*
 * Two states only: WRITE has ordinal 0 and SELECT has ordinal 1.
 */
package com.fensanex.NotationPad.data;

/** What a press and hold on a page does: write with the chosen tool, or select by dragging. */
public enum EditMode {
	WRITE, SELECT
}
