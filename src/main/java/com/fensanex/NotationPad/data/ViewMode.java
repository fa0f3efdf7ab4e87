/*
 * Plain constants naming the kinds of touch gesture on a page, with no data of their own.
 */
package com.fensanex.NotationPad.data;

/** What a touch on a page is doing. */
public enum ViewMode {
	NONE, SingleTap, DoubleTap, Scroll, Fling, LongPressScroll, Scale
}
