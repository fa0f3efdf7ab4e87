/*
 * Supplies the four rows of the settings list from a label array filled in the constructor: three
 * labels come from string resources and one is fixed text. Rows are recycled through a view holder
 * kept in the row tag. Only the first row shows a background colour swatch.
 */
package com.fensanex.NotationPad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SettingsListAdapter extends BaseAdapter {

	/**
	 * The array is static, so each new adapter replaces the labels that every instance reads, and
	 * both getCount and getView index into it.
	 */
	static String[] labels;
	
	public final class SettingsViewHolder {
		public TextView label;
		public ImageView bgColorImage;
	}
	
	private LayoutInflater inflater;
    private SettingsActivity activity;

	public SettingsListAdapter(SettingsActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		
		labels = new String[4];
		labels[0] = activity.getString(R.string.BACKGROUND_COLOR);
		labels[1] = activity.getString(R.string.VIDEO_TUTORIAL);
		labels[2] = activity.getString(R.string.SHARE_TEXT);
		labels[3] = "Report Bug";
	}

	@Override
	public int getCount() {
		return labels.length;
	}
	
	@Override
	public Object getItem(int position) {
		// The item is the row position itself, not its label.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SettingsViewHolder holder;
		if (convertView == null) {
			
			holder = new SettingsViewHolder();
			convertView = inflater.inflate(R.layout.list_item_settings, null);
			holder.label = (TextView) convertView.findViewById(R.id.list_item_settings_text);
			holder.bgColorImage = (ImageView) convertView.findViewById(R.id.list_item_settings_bgcolor_image);
			convertView.setTag(holder);
			
		} else {
			holder = (SettingsViewHolder) convertView.getTag();
		}
		
		convertView.setTranslationX(0);
		convertView.setTranslationY(0);
		
		holder.label.setText(labels[position]);
		
		if (position == 0) {
			holder.bgColorImage.setVisibility(View.VISIBLE);
			// Row 0 is the background colour entry, so its swatch is painted by
			// MainActivity.setViewBackground.
			MainActivity.setViewBackground(holder.bgColorImage);
		} else {
			// INVISIBLE rather than GONE keeps the swatch's space, so labels line up across all
			// rows.
			holder.bgColorImage.setVisibility(View.INVISIBLE);
		}
    	
	    return convertView;
	}

}
