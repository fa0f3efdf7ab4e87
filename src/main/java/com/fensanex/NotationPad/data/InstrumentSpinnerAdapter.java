/*
 * Spinner adapter listing the 16 group names, coloring each black when that group is owned and red
 * when locked. The ownership check is the same one the group adapter uses: entry 0 is free, an
 * 'allinstrumentgroup' unlock covers all of them, and any other entry pos checks
 * instrumentGroups[pos-1].
 */
package com.fensanex.NotationPad.data;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensanex.NotationPad.EditActivity;
import com.fensanex.NotationPad.Instruments;
import com.fensanex.NotationPad.ScoreSettingsActivity;

public class InstrumentSpinnerAdapter extends BaseAdapter {
	ScoreSettingsActivity activity;
	
	public InstrumentSpinnerAdapter(ScoreSettingsActivity activity) {
		this.activity=activity;
	}

	@Override
	public int getCount() {
		// Fixed at 16 entries, so groupNames must hold at least that many.
		return 16;
	}

	@Override
	public Object getItem(int pos) {
		return Instruments.groupNames[pos];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		TextView tv=new TextView(activity);
    	tv.setText(Instruments.groupNames[pos]);
    	tv.setGravity(Gravity.CENTER);
    	// Entry 0 short-circuits first, which also keeps pos-1 from going below zero.
    	boolean owned=pos==0 ||
		UnlockManager.getInstance(activity).isOwned("allinstrumentgroup")
    			|| UnlockManager.getInstance(activity).isOwned(UnlockManager.instrumentGroups[pos-1]);
    	tv.setTextColor(owned?Color.BLACK:Color.RED);
		return tv;
	}

	@Override
	public View getDropDownView(int pos, View convertView, ViewGroup parent) {
		TextView tv=new TextView(activity);
		// 48 dp row height, converted to pixels with the editor's density factor.
		tv.setHeight((int) (48*EditActivity.density));
		tv.setGravity(Gravity.CENTER);
		tv.setText(Instruments.groupNames[pos]);
		boolean owned=pos==0 ||
				UnlockManager.getInstance(activity).isOwned("allinstrumentgroup")
				|| UnlockManager.getInstance(activity).isOwned(UnlockManager.instrumentGroups[pos-1]);
		tv.setTextColor(owned?Color.BLACK:Color.RED);
		return tv;
	}

}
