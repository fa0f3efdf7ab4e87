/*
 * Feeds five background choices to a list in BgSelectActivity, filling each row's image with
 * either a solid color or a drawable resource, and recycles rows through a holder kept in the view
 * tag. The check mark follows the static MainActivity.backgroundIndex, so it reflects the app-wide
 * setting rather than a field of the activity.
 */
package com.fensanex.NotationPad;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class BgSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private BgSelectActivity activity;
	
	public BgSelectAdapter(BgSelectActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		BgViewHolder holder;
		if (convertView == null) {
			holder = new BgViewHolder();
			convertView = inflater.inflate(R.layout.list_item_bg_select, null);
			holder.image = (ImageView)convertView.findViewById(R.id.bg_select_image);
			holder.mark = (ImageView)convertView.findViewById(R.id.bg_select_mark);
			convertView.setTag(holder);
		}else {
			holder = (BgViewHolder)convertView.getTag();
		}
		
	    convertView.setTranslationX(0);
		convertView.setTranslationY(0);
		
		Drawable d;
		// Positions 0 and 3 are plain colors, with 0 being opaque white; 1, 2 and 4 load
		// drawables, fetched anew on every bind. The default repeats white and is reached only if
		// the count grows without a new case.
		switch (position) {
		case 0:
			d = new ColorDrawable(0xFFFFFFFF);
			break;
		case 1:
			d = activity.getResources().getDrawable(R.drawable.bg1);
			break;
		case 2:
			d = activity.getResources().getDrawable(R.drawable.bg2);
			break;
		case 3:
			d = new ColorDrawable(0xFFD5D8D6);
			break;
		case 4:
			d = activity.getResources().getDrawable(R.drawable.bg4);
			break;
		default:
			d = new ColorDrawable(0xFFFFFFFF);
			break;
		}
		holder.image.setBackground(d);
		
		// Both states are set because a recycled row keeps the previous item's mark state.
		if (MainActivity.backgroundIndex == position)
			holder.mark.setVisibility(View.VISIBLE);
		else
			holder.mark.setVisibility(View.INVISIBLE);
			
		return convertView;
	}
	
	public final class BgViewHolder {
		public ImageView image;
		public ImageView mark;
	}
}
