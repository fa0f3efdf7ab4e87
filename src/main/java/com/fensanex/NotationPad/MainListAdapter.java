/*
 * Binds the activity's list of pieces to list rows, one row per entry in activity.pieces, showing
 * a thumbnail, title, author, part count and measure count. getView reuses recycled rows through a
 * view holder kept in the row's tag, clears any leftover translation, fills the fields, then plays
 * any entry animation the activity has flagged. The activity owns both the data and the flags, and
 * the adapter clears each flag once its animation starts.
 */
package com.fensanex.NotationPad;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanex.NotationPad.data.ImageLoader;

public class MainListAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so that a recycled row is not searched again with findViewById.
	 */
	public final class MainViewHolder {
		public ImageView thumbnail;
		public TextView titleLabel;
		public TextView authorLabel;
		public TextView partsLabel;
		public TextView measuresLabel;
	}
	
	private LayoutInflater inflater;
    private MainActivity activity;

	public MainListAdapter(MainActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return activity.pieces.size();
	}
	
	@Override
	public Object getItem(int position) {
		return activity.pieces.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift when pieces are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MainViewHolder holder;
		if (convertView == null) {
			
			holder = new MainViewHolder();
			convertView = inflater.inflate(R.layout.list_item_main, null);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.beat_select_image);
	    	holder.titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
	    	holder.authorLabel = (TextView) convertView.findViewById(R.id.authorLabel);
	    	holder.partsLabel = (TextView) convertView.findViewById(R.id.partsLable);
	    	holder.measuresLabel = (TextView) convertView.findViewById(R.id.measuresLabel);
	    		
	    	convertView.setTag(holder);
	    	
		} else {
			holder = (MainViewHolder) convertView.getTag();
		}
		
		// A recycled row may still carry an offset from an earlier slide animation, so resetting
		// it here keeps the row in place.
		convertView.setTranslationX(0);
		convertView.setTranslationY(0);
		
		holder.thumbnail.setBackgroundColor(Color.WHITE);
    	// The thumbnail is looked up through the loader's cache by the piece's file name plus
    	// .png.
    	holder.thumbnail.setImageBitmap(ImageLoader.Cache.load(activity, activity.pieces.get(position).fileName+".png"));
    	
    	String title = activity.pieces.get(position).title;
    	if (title == null || title.equals("")) {
    		title = "Untitled";
    	}
    	holder.titleLabel.setText(title);
    	
    	String author = activity.pieces.get(position).author;
    	// A missing or empty author still produces the text "by " rather than an empty label.
    	if (author == null || author.equals("")) {
    		author = "by ";
    	} else {
    		author = "by " + author;
    	}
    	holder.authorLabel.setText(author);
    	
    	holder.measuresLabel.setText(String.valueOf(activity.pieces.get(position).measureCount) + " measure(s)");
    	
    	holder.partsLabel.setText(String.valueOf(activity.pieces.get(position).partCount) + " part(s)");
    	
    	if (activity.pendingFirstAnimation && position == 0) {
        	// Row 0 drops in from 80 density-scaled units above its place over 500 ms. Clearing
        	// the flag stops later rebinds of row 0 from playing it again.
        	ObjectAnimator translateDown = ObjectAnimator.ofFloat(convertView, "translationY", (-80) * EditActivity.density,  0);
        	translateDown.setDuration(500);
        	translateDown.start();
        	activity.pendingFirstAnimation = false;
    	}
    	
    	if (activity.pendingSlideAnimation && position == activity.slideTarget) {
    		// The target row slides in from one full list width to the right.
    		ObjectAnimator translateLeft = ObjectAnimator.ofFloat(convertView, "translationX", activity.listView.getWidth(), 0);
        	translateLeft.setDuration(500);
        	translateLeft.start();
        	activity.pendingSlideAnimation = false;
    	}
    	
	    return convertView;
	}

}
