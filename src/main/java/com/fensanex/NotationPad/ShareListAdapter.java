/*
 * Lists the export formats offered for sharing, one text row per entry of types, and recycles rows
 * through a view holder kept in the row tag.
 */
package com.fensanex.NotationPad;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ShareListAdapter extends BaseAdapter {

	/**
	 * Order matters: rows map by position into this array, and leaving out PDF on older systems
	 * works only because PDF is the last entry.
	 */
	static String[] types = {"Notation Pad File", "MusicXML File", "MIDI File", "PNG", "PDF"};
	
	public final class ShareViewHolder {
		public TextView typeLabel;
	}
	
	private LayoutInflater inflater;
    private ShareActivity activity;

	public ShareListAdapter(ShareActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// PDF export is only offered from KitKat on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return 5;
		} else{
			return 4;
		}
	}
	
	@Override
	public Object getItem(int position) {
		// The item is the row position, which is also the index into types.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ShareViewHolder holder;
		if (convertView == null) {
			
			holder = new ShareViewHolder();
			convertView = inflater.inflate(R.layout.list_item_share, null);
			holder.typeLabel = (TextView) convertView.findViewById(R.id.list_item_share_type);
			convertView.setTag(holder);
			
		} else {
			holder = (ShareViewHolder) convertView.getTag();
		}
		
		convertView.setTranslationX(0);
		convertView.setTranslationY(0);
		
		// position stays below getCount, which is at most five, the array's length.
		holder.typeLabel.setText(types[position]);
    	
	    return convertView;
	}

}
