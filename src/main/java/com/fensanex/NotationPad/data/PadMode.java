/*
 * The two modes an InnerView is drawn in, with no data of their own.
 */
package com.fensanex.NotationPad.data;

/** How an InnerView draws: as a page of the editor, or as the magnifier's off-screen render. */
public enum PadMode {
	Edit, Render
}
