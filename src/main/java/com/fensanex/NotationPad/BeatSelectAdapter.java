/*
 * Supplies a fixed list of eleven beat choices to BeatSelectActivity, one image per position, and
 * recycles row views through a holder kept in each view's tag. The check mark is read live from
 * the activity's selectedIndex, so the activity must refresh the adapter after that field changes
 * for the mark to move.
 */
package com.fensanex.NotationPad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class BeatSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private BeatSelectActivity activity;
	
	public BeatSelectAdapter(BeatSelectActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		// The count must match the cases in getView: positions 0 through 10 each have an image, so
		// the default branch never runs.
		return 11;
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
		BeatViewHolder holder;
		if (convertView == null) {
			holder = new BeatViewHolder();
			convertView = inflater.inflate(R.layout.list_item_beat_select, null);
			holder.image = (ImageView)convertView.findViewById(R.id.beat_select_image);
			holder.mark = (ImageView)convertView.findViewById(R.id.beat_select_mark);
			convertView.setTag(holder);
		}else {
			holder = (BeatViewHolder)convertView.getTag();
		}
		
	    // A recycled row can still carry a translation applied while it was shown elsewhere;
	    // zeroing both axes puts it back in its slot.
	    convertView.setTranslationX(0);
		convertView.setTranslationY(0);
		
		switch (position) {
		case 0:
			holder.image.setImageResource(R.mipmap.btn_beat_22);
			break;
		case 1:
			holder.image.setImageResource(R.mipmap.btn_beat_24);
			break;
		case 2:
			holder.image.setImageResource(R.mipmap.btn_beat_34);
			break;
		case 3:
			holder.image.setImageResource(R.mipmap.btn_beat_44);
			break;
		case 4:
			holder.image.setImageResource(R.mipmap.btn_beat_38);
			break;
		case 5:
			holder.image.setImageResource(R.mipmap.btn_beat_58);
			break;
		case 6:
			holder.image.setImageResource(R.mipmap.btn_beat_68);
			break;
		case 7:
			holder.image.setImageResource(R.mipmap.btn_beat_78);
			break;
		case 8:
			holder.image.setImageResource(R.mipmap.btn_beat_98);
			break;
		case 9:
			holder.image.setImageResource(R.mipmap.btn_beat_118);
			break;
		case 10:
			holder.image.setImageResource(R.mipmap.btn_beat_128);
			break;
			
		default:
			break;
		}
		
		// Both branches are needed because a recycled row keeps the mark state of the item it
		// showed before; INVISIBLE keeps the mark's space so every row lines up.
		if (activity.selectedIndex == position)
			holder.mark.setVisibility(View.VISIBLE);
		else
			holder.mark.setVisibility(View.INVISIBLE);
			
		return convertView;
	}
	
	public final class BeatViewHolder {
		public ImageView image;
		public ImageView mark;
	}
}
