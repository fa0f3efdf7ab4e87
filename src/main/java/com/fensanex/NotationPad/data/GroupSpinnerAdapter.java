/*
 * Spinner adapter showing the eight instrument names of the group chosen by the public group
 * field, each drawn black when that group is unlocked and red otherwise. Both the closed view and
 * the dropdown build a new TextView on every call, so convertView is never reused.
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

public class GroupSpinnerAdapter extends BaseAdapter {
	public ScoreSettingsActivity activity;
	/**
	 * Set this before the spinner draws, since every lookup is offset by eight times this value.
	 */
	public int group;
	public GroupSpinnerAdapter(ScoreSettingsActivity activity) {
		this.activity=activity;
	}

	@Override
	public int getCount() {
		return 8;
	}

	@Override
	public Object getItem(int pos) {
		// Names are stored flat, eight per group: group 2, position 3 reads index 19.
		return Instruments.instrumentNames[8*group+pos];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		TextView tv=new TextView(activity);
    	tv.setText(Instruments.instrumentNames[8*group+pos]);
    	tv.setGravity(Gravity.CENTER);
    	// Group 0 needs no unlock, and the 'allinstrumentgroup' key unlocks every group; otherwise
    	// group 2 checks instrumentGroups[1], because the key array starts at group 1.
    	boolean owned=group==0 ||
				UnlockManager.getInstance(activity).isOwned("allinstrumentgroup")
    			|| UnlockManager.getInstance(activity).isOwned(UnlockManager.instrumentGroups[group-1]);
    	tv.setTextColor(owned?Color.BLACK:Color.RED);
		return tv;
	}

	@Override
	public View getDropDownView(int pos, View convertView, ViewGroup parent) {
		TextView tv=new TextView(activity);
		tv.setHeight((int) (48*EditActivity.density));
		tv.setGravity(Gravity.CENTER);
		tv.setText(Instruments.instrumentNames[8*group+pos]);
		boolean owned=group==0 ||
				UnlockManager.getInstance(activity).isOwned("allinstrumentgroup")
				|| UnlockManager.getInstance(activity).isOwned(UnlockManager.instrumentGroups[group-1]);
		tv.setTextColor(owned?Color.BLACK:Color.RED);
		return tv;
	}

}
