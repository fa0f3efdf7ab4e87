/*
 * Builds one part's settings panel, as wide as the display and 115 density-scaled units tall, by
 * inflating a layout into itself. It then looks up the instrument label, key buttons, two track
 * panels, sound slider and more button, and exposes them as public fields. It sets no listeners or
 * values itself.
 */
package com.fensanex.NotationPad;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class PartConfigView extends RelativeLayout {

	public TextView instrumentLabel;
	public ImageView keyUpButton;
	public ImageView keyDownButton;
	public TrackConfigView trackConfig1;
	public TrackConfigView trackConfig2;
	public SeekBar soundSlider;
	public ImageButton moreButton;
	
	public PartConfigView(Context context) {
		super(context);
		
		// The context must be an Activity, because the cast is needed to reach its window manager
		// and read the display width.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		ViewGroup.LayoutParams rParams = new ViewGroup.LayoutParams(metrics.widthPixels,
				(int) (115 * EditActivity.density));
		
		setLayoutParams(rParams);
		
		LayoutInflater.from(context).inflate(R.layout.part_config_layout, this);
		
		instrumentLabel = (TextView) findViewById(R.id.instrumentBtn);
		keyUpButton = (ImageView) findViewById(R.id.keyUpBtn);
		keyDownButton = (ImageView) findViewById(R.id.keyDownBtn);
		trackConfig1 = (TrackConfigView) findViewById(R.id.trackConfigView1);
		trackConfig2 = (TrackConfigView) findViewById(R.id.trackConfigView2);
		soundSlider = (SeekBar) findViewById(R.id.soundSlider);
		moreButton = (ImageButton) findViewById(R.id.moreBtn);
		
	}

}
