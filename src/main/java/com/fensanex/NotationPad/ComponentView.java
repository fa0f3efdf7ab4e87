/*
 * A palette button that draws one notation symbol type and reacts to taps by comparing itself by
 * identity against the button fields of the owning EditActivity. The five category buttons (note,
 * modifier, articulation, dynamics, measure) toggle their own popup and select their category.
 * Item buttons copy their symbol type into the matching category button through setType. setType
 * also drops any half-placed slur or hairpin held in static fields of Tie and Hairpin. onDraw
 * reads activity.selectedCategory, so a category must be selected before any of these views is
 * drawn or clicked.
 */
package com.fensanex.NotationPad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fensanex.NotationPad.hairpin.Hairpin;
import com.fensanex.NotationPad.data.NoteType;
import com.fensanex.NotationPad.data.SymbolDrawer;
import com.fensanex.NotationPad.config.DisplaySettings;

public class ComponentView extends View {
	/**
	 * When true, onDraw paints a small corner triangle on an item button: blue if the item's type
	 * equals the selected category's type, light grey otherwise; nothing in this class sets it.
	 */
	public boolean marked = false;
	public EditActivity activity;

	public ComponentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The cast requires the view to be inflated with an EditActivity as its context; any other
		// context throws ClassCastException here.
		activity = (EditActivity)context;
		
		this.setOnClickListener( new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (isEnabled())
					{
						// Category buttons always pass this test; an item button passes only when
						// its type differs from the selected category's current type, otherwise it
						// falls through to the beat-type branch below, and for any other item
						// nothing happens; selectedCategory must be non-null or this line throws
						// NullPointerException.
						if ((type != activity.selectedCategory.type) || (ComponentView.this == activity.noteButton) || (ComponentView.this == activity.modifierButton) || (ComponentView.this == activity.articulationButton) || (ComponentView.this == activity.dynamicsButton) || (ComponentView.this == activity.measureButton) )
						{
							// onComponentClick runs first, before any popup visibility or category
							// type is changed, for every click that passes the test above.
							activity.onComponentClick();
							
							if (ComponentView.this == activity.noteButton)
							{
								// Each category branch toggles its popup: if hidden, it is shown
								// and refreshed with that category's current type, the other four
								// popups are hidden and the category is selected; if already
								// visible it is only hidden, and the selected category stays as it
								// was.
								if (activity.notePopup.getVisibility() == View.INVISIBLE)
								{
									activity.notePopup.setVisibility(View.VISIBLE);
									activity.updateNotePopup(activity.noteButton.type);
									
									activity.modifierPopup.setVisibility(View.INVISIBLE);
									activity.articulationPopup.setVisibility(View.INVISIBLE);
									activity.dynamicsPopup.setVisibility(View.INVISIBLE);
									activity.measurePopup.setVisibility(View.INVISIBLE);
									// selectCategory is called last, after all five popups have
									// their new visibility.
									activity.selectCategory(activity.noteButton);
								}
								else
								{
									activity.notePopup.setVisibility(View.INVISIBLE);
								}
							}
							else if (ComponentView.this == activity.modifierButton)
							{
								if (activity.modifierPopup.getVisibility() == View.INVISIBLE)
								{
									activity.notePopup.setVisibility(View.INVISIBLE);
									activity.modifierPopup.setVisibility(View.VISIBLE);
									activity.updateModifierPopup(activity.modifierButton.type);

									activity.articulationPopup.setVisibility(View.INVISIBLE);
									activity.dynamicsPopup.setVisibility(View.INVISIBLE);
									activity.measurePopup.setVisibility(View.INVISIBLE);
									activity.selectCategory(activity.modifierButton);
								}
								else
								{
									activity.modifierPopup.setVisibility(View.INVISIBLE);
								}
							}
							else if (ComponentView.this == activity.articulationButton)
							{
								if (activity.articulationPopup.getVisibility() == View.INVISIBLE)
								{
									activity.notePopup.setVisibility(View.INVISIBLE);
									activity.modifierPopup.setVisibility(View.INVISIBLE);
									activity.articulationPopup.setVisibility(View.VISIBLE);
									activity.updateArticulationPopup(activity.articulationButton.type);
									
									activity.dynamicsPopup.setVisibility(View.INVISIBLE);
									activity.measurePopup.setVisibility(View.INVISIBLE);
									activity.selectCategory(activity.articulationButton);
								}
								else
								{
									activity.articulationPopup.setVisibility(View.INVISIBLE);
								}
							}
							else if (ComponentView.this == activity.dynamicsButton)
							{
								if (activity.dynamicsPopup.getVisibility() == View.INVISIBLE)
								{
									activity.notePopup.setVisibility(View.INVISIBLE);
									activity.modifierPopup.setVisibility(View.INVISIBLE);
									activity.articulationPopup.setVisibility(View.INVISIBLE);
									activity.dynamicsPopup.setVisibility(View.VISIBLE);
									activity.updateDynamicsPopup(activity.dynamicsButton.type);
									
									activity.measurePopup.setVisibility(View.INVISIBLE);
									activity.selectCategory(activity.dynamicsButton);
								}
								else
								{
									activity.dynamicsPopup.setVisibility(View.INVISIBLE);
								}
							}
							else if (ComponentView.this == activity.measureButton)
							{
								if (activity.measurePopup.getVisibility() == View.INVISIBLE)
								{
									activity.notePopup.setVisibility(View.INVISIBLE);
									activity.modifierPopup.setVisibility(View.INVISIBLE);
									activity.articulationPopup.setVisibility(View.INVISIBLE);
									activity.dynamicsPopup.setVisibility(View.INVISIBLE);
									activity.measurePopup.setVisibility(View.VISIBLE);
									activity.updateMeasurePopup(activity.measureButton.type);
									activity.selectCategory(activity.measureButton);
								}
								else
								{
									activity.measurePopup.setVisibility(View.INVISIBLE);
								}
							}
							else if (ComponentView.this == activity.wholeNoteButton)
							{
								// From here on, item buttons do not touch the popups; each one
								// only writes its fixed NoteType into the category button that
								// owns it, e.g. tapping halfNoteButton makes noteButton hold
								// NoteHalf.
								activity.noteButton.setType(NoteType.NoteWhole);
							}
							else if (ComponentView.this == activity.halfNoteButton)
							{
								activity.noteButton.setType(NoteType.NoteHalf);
							}
							else if (ComponentView.this == activity.quarterNoteButton)
							{
								activity.noteButton.setType(NoteType.NoteQuarter);
							}
							else if (ComponentView.this == activity.eighthNoteButton)
							{
								activity.noteButton.setType(NoteType.NoteEighth);
							}
							else if (ComponentView.this == activity.note16thButton)
							{
								activity.noteButton.setType(NoteType.Note16th);
							}
							else if (ComponentView.this == activity.note32ndButton)
							{
								activity.noteButton.setType(NoteType.Note32nd);
							}
							else if (ComponentView.this == activity.note64thButton)
							{
								activity.noteButton.setType(NoteType.Note64th);
							}
							else if (ComponentView.this == activity.note128thButton)
							{
								activity.noteButton.setType(NoteType.Note128th);
							}
							else if (ComponentView.this == activity.wholeRestButton)
							{
								activity.noteButton.setType(NoteType.RestNoteWhole);
							}
							else if (ComponentView.this == activity.halfRestButton)
							{
								activity.noteButton.setType(NoteType.RestNoteHalf);
							}
							else if (ComponentView.this == activity.quarterRestButton)
							{
								activity.noteButton.setType(NoteType.RestNoteQuarter);
							}
							else if (ComponentView.this == activity.eighthRestButton)
							{
								activity.noteButton.setType(NoteType.RestNoteEighth);
							}
							else if (ComponentView.this == activity.rest16thButton)
							{
								activity.noteButton.setType(NoteType.RestNote16th);
							}
							else if (ComponentView.this == activity.rest32ndButton)
							{
								activity.noteButton.setType(NoteType.RestNote32nd);
							}
							else if (ComponentView.this == activity.rest64thButton)
							{
								activity.noteButton.setType(NoteType.RestNote64th);
							}
							else if (ComponentView.this == activity.rest128thButton)
							{
								activity.noteButton.setType(NoteType.RestNote128th);
							}
							else if (ComponentView.this == activity.dotButton)
							{
								// Because setType is called on the category button, its previous
								// type decides the cleanup: if modifierButton held Slur and
								// dotButton is tapped, setType(Dot) sees prevType Slur and
								// discards any pending slur start.
								activity.modifierButton.setType(NoteType.Dot);
							}
							else if (ComponentView.this == activity.doubleDotButton)
							{
								activity.modifierButton.setType(NoteType.DoubleDot);
							}
							else if (ComponentView.this == activity.sharpButton)
							{
								activity.modifierButton.setType(NoteType.Sharp);
							}
							else if (ComponentView.this == activity.flatButton)
							{
								activity.modifierButton.setType(NoteType.Flat);
							}
							else if (ComponentView.this == activity.resumeButton)
							{
								activity.modifierButton.setType(NoteType.Resume);
							}
							else if (ComponentView.this == activity.doubleSharpButton)
							{
								activity.modifierButton.setType(NoteType.DoubleSharp);
							}
							else if (ComponentView.this == activity.doubleFlatButton)
							{
								activity.modifierButton.setType(NoteType.DoubleFlat);
							}
							else if (ComponentView.this == activity.tieButton)
							{
								activity.modifierButton.setType(NoteType.Tie);
							}
							else if (ComponentView.this == activity.slurButton)
							{
								activity.modifierButton.setType(NoteType.Slur);
							}
							else if (ComponentView.this == activity.tupletButton)
							{
								activity.modifierButton.setType(NoteType.Tuplet);
							}
							else if (ComponentView.this == activity.forteButton)
							{
								// Articulation items replace the articulation button's type; none
								// of these types triggers the pending-placement cleanup in
								// setType.
								activity.articulationButton.setType(NoteType.Forte);
							}
							else if (ComponentView.this == activity.staccatoButton)
							{
								activity.articulationButton.setType(NoteType.Staccato);
							}
							else if (ComponentView.this == activity.staccato2Button)
							{
								activity.articulationButton.setType(NoteType.Staccato2);
							}
							else if (ComponentView.this == activity.shakeButton)
							{
								activity.articulationButton.setType(NoteType.Shake);
							}
							else if (ComponentView.this == activity.shake2Button)
							{
								activity.articulationButton.setType(NoteType.Shake2);
							}
							else if (ComponentView.this == activity.tenutoButton)
							{
								activity.articulationButton.setType(NoteType.Tenuto);
							}
							else if (ComponentView.this == activity.tremoloButton)
							{
								activity.articulationButton.setType(NoteType.Tremolo);
							}
							else if (ComponentView.this == activity.appoggiandoButton)
							{
								activity.articulationButton.setType(NoteType.Appoggiando);
							}
							else if (ComponentView.this == activity.mordentButton)
							{
								activity.articulationButton.setType(NoteType.Mordent);
							}
							else if (ComponentView.this == activity.mordent2Button)
							{
								activity.articulationButton.setType(NoteType.Mordent2);
							}
							else if (ComponentView.this == activity.echoButton)
							{
								activity.articulationButton.setType(NoteType.Echo);
							}
							else if (ComponentView.this == activity.echo2Button)
							{
								activity.articulationButton.setType(NoteType.Echo2);
							}
							else if (ComponentView.this == activity.sostenutoButton)
							{
								activity.articulationButton.setType(NoteType.Sostenuto);
							}
							else if (ComponentView.this == activity.arpeggioUpButton)
							{
								activity.articulationButton.setType(NoteType.ArpeggioUp);
							}
							else if (ComponentView.this == activity.arpeggioDownButton)
							{
								activity.articulationButton.setType(NoteType.ArpeggioDown);
							}
							else if (ComponentView.this == activity.mfButton)
							{
								// Dim and Cresc set here are the hairpin types; choosing any other
								// dynamic while one of them is held discards a pending hairpin
								// through setType.
								activity.dynamicsButton.setType(NoteType.MF);
							}
							else if (ComponentView.this == activity.fButton)
							{
								activity.dynamicsButton.setType(NoteType.F);
							}
							else if (ComponentView.this == activity.ffButton)
							{
								activity.dynamicsButton.setType(NoteType.FF);
							}
							else if (ComponentView.this == activity.fffButton)
							{
								activity.dynamicsButton.setType(NoteType.FFF);
							}
							else if (ComponentView.this == activity.mpButton)
							{
								activity.dynamicsButton.setType(NoteType.MP);
							}
							else if (ComponentView.this == activity.pButton)
							{
								activity.dynamicsButton.setType(NoteType.P);
							}
							else if (ComponentView.this == activity.ppButton)
							{
								activity.dynamicsButton.setType(NoteType.PP);
							}
							else if (ComponentView.this == activity.pppButton)
							{
								activity.dynamicsButton.setType(NoteType.PPP);
							}
							else if (ComponentView.this == activity.dimButton)
							{
								activity.dynamicsButton.setType(NoteType.Dim);
							}
							else if (ComponentView.this == activity.crescButton)
							{
								activity.dynamicsButton.setType(NoteType.Cresc);
							}
							else if (ComponentView.this == activity.addMeasureButton)
							{
								// Measure items set the measure button's type; onDraw later greys
								// that button when it holds Lyrics or ChordSymbol under certain
								// enable states.
								activity.measureButton.setType(NoteType.AddMeasure);
							}
							else if (ComponentView.this == activity.deleteMeasureButton)
							{
								activity.measureButton.setType(NoteType.DeleteMeasure);
							}
							else if (ComponentView.this == activity.lyricsButton)
							{
								activity.measureButton.setType(NoteType.Lyrics);
							}
							else if (ComponentView.this == activity.repeatForwardButton)
							{
								activity.measureButton.setType(NoteType.RepeatForward);
							}
							else if (ComponentView.this == activity.repeatBackwardButton)
							{
								activity.measureButton.setType(NoteType.RepeatBackward);
							}
							else if (ComponentView.this == activity.chordSymbolButton)
							{
								activity.measureButton.setType(NoteType.ChordSymbol);
							}
							else if (ComponentView.this == activity.beatTypeButton)
							{
								activity.measureButton.setType(NoteType.BeatType);
							}
							// Repaints this view so its tint, frame and marker reflect the new
							// selection state.
							invalidate();
						}
						else if (ComponentView.this == activity.beatTypeButton)
						{
							// i is declared outside the loop so that after the break it holds the
							// matching index; if no option equals the current value, i ends equal
							// to the array length. Example: options {2, 3, 4} with beats 3 stop at
							// i = 1.
							int i;
							
							// Load the current settings
							for (i=0; (i<DisplaySettings.beatsOptions.length); i++)
							{
								if (DisplaySettings.beatsOptions[i] == DisplaySettings.beats)
								{
									break;
								}
							}
							
							activity.beatsSpinner.setSelection(i);

							for (i=0; (i<DisplaySettings.beatTypeOptions.length); i++)
							{
								if (DisplaySettings.beatTypeOptions[i] == DisplaySettings.beatType)
								{
									break;
								}
							}
							
							// Both spinners are positioned from the current DisplaySettings values
							// before the panel becomes visible.
							activity.beatTypeSpinner.setSelection(i);
							
							// Reached only by re-clicking the beat-type item while the measure
							// button holds BeatType.
							activity.beatTypePanel.setVisibility(View.VISIBLE);
						}
					}
				}
			});
	}
	
	/** The type of component. */
	public NoteType type;
	
	/**
	 * Set the component type.
	 * @param type Component type
	 */
	public void setType(NoteType type)
	{
		// The old type is kept so that the cleanup below tests the type being left, not the new
		// one.
		NoteType prevType = this.type;
		this.type = type;
		
		// The check is on prevType alone, so setting Slur while already holding Slur also clears
		// the pending slur, and leaving Dim for Cresc clears a pending hairpin.
		if (
				// Clean up any pending placement if the previous type was a slur or hairpin
				(prevType == NoteType.Slur)		|| 
				(prevType == NoteType.Dim)		||  
				(prevType == NoteType.Cresc) 
			)
		{
            // Discard the partially placed symbol
            if(com.fensanex.NotationPad.tie.Tie.lastChord != null || Hairpin.pendingStaff != null)
            {
                // These fields are static and shared across every view, so clearing them here
                // drops the partly placed slur or hairpin everywhere; the guard tests only
                // lastChord and pendingStaff, not pendingMeasure or pendingX.
                com.fensanex.NotationPad.tie.Tie.lastChord = null;
                Hairpin.pendingMeasure = null;
                Hairpin.pendingStaff = null;
                Hairpin.pendingX = null;
                // Both the current page's score view and the render view rebuild their caches so
                // the discarded partial symbol disappears; scoreViews must hold an entry at
                // currentPage.
                activity.scoreViews.get(activity.currentPage).innerView.refreshCache();
                activity.renderView.refreshCache();
            }
		}
	}
	
	/**
	 * Enable/disable the view.
	 * @param enabled New status flag
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// Repainting right away makes the grey disabled overlays drawn in onDraw appear or vanish
		// as soon as the state changes.
		super.setEnabled(enabled);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// A disabled view is covered by two translucent grey layers, the drawColor fill and the
		// rectangle below, both drawn before scaling so they cover the full pixel size.
		if (!isEnabled())
		{
			canvas.drawColor(0x48808080);
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		if (!isEnabled())
		{
			paint.setColor(0x55808080);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
		
		paint.setColor(0xFF000000);
		// Everything after this is in scaled units, so the 50-unit frame and the marker at x 40 to
		// 48 assume a 50 by 50 unit button; with scale 2 the frame spans 100 pixels.
		canvas.scale(EditActivity.scale, EditActivity.scale);
		
		if (type != null)
		{
			// save and restore isolate any transform or clip SymbolDrawer applies, so the frame
			// and marker below use only the scale set above.
			canvas.save();
			SymbolDrawer.getInstance().drawSymbol(type, canvas, paint);
			canvas.restore();
		}		

		// Draw the frame around the selected category button
		Paint squarePaint = new Paint();
		squarePaint.setColor( 0xC80000FF );
		// The 4-unit stroke is centred on each line, so along the 0 edges half of it falls outside
		// the canvas and the frame looks thinner there than at the 50 edges.
		squarePaint.setStrokeWidth( 4.0f );

		// Category buttons never get the tint or marker; each draws the four-line frame only while
		// it is the selected category.
		if (ComponentView.this == activity.noteButton)
		{
			if (activity.selectedCategory == activity.noteButton)
			{
				canvas.drawLine( 0.0f, 0.0f, 50.0f, 0.0f, squarePaint );
				canvas.drawLine( 50.0f, 0.0f, 50.0f, 50.0f, squarePaint );
				canvas.drawLine( 50.0f, 50.0f, 0.0f, 50.0f, squarePaint );
				canvas.drawLine( 0.0f, 50.0f, 0.0f, 0.0f, squarePaint );
			}
		}
		else if (ComponentView.this == activity.modifierButton)
		{
			if (activity.selectedCategory == activity.modifierButton)
			{
				canvas.drawLine( 0.0f, 0.0f, 50.0f, 0.0f, squarePaint );
				canvas.drawLine( 50.0f, 0.0f, 50.0f, 50.0f, squarePaint );
				canvas.drawLine( 50.0f, 50.0f, 0.0f, 50.0f, squarePaint );
				canvas.drawLine( 0.0f, 50.0f, 0.0f, 0.0f, squarePaint );
			}
		}
		else if (ComponentView.this == activity.articulationButton)
		{
			if (activity.selectedCategory == activity.articulationButton)
			{
				canvas.drawLine( 0.0f, 0.0f, 50.0f, 0.0f, squarePaint );
				canvas.drawLine( 50.0f, 0.0f, 50.0f, 50.0f, squarePaint );
				canvas.drawLine( 50.0f, 50.0f, 0.0f, 50.0f, squarePaint );
				canvas.drawLine( 0.0f, 50.0f, 0.0f, 0.0f, squarePaint );
			}
		}
		else if (ComponentView.this == activity.dynamicsButton)
		{
			if (activity.selectedCategory == activity.dynamicsButton)
			{
				canvas.drawLine( 0.0f, 0.0f, 50.0f, 0.0f, squarePaint );
				canvas.drawLine( 50.0f, 0.0f, 50.0f, 50.0f, squarePaint );
				canvas.drawLine( 50.0f, 50.0f, 0.0f, 50.0f, squarePaint );
				canvas.drawLine( 0.0f, 50.0f, 0.0f, 0.0f, squarePaint );
			}
		}
		else if (ComponentView.this == activity.measureButton)
		{
			// The measure button is greyed when it holds Lyrics or ChordSymbol and either of those
			// two item buttons is disabled, even if the one it holds is enabled; the paint is set
			// back to black afterwards.
			if ((activity.measureButton.type == NoteType.Lyrics) || (activity.measureButton.type == NoteType.ChordSymbol))
			{
				if((activity.lyricsButton.isEnabled() == false) || (activity.chordSymbolButton.isEnabled() == false))
				{
					paint.setColor(0x55808080);
					canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
					paint.setColor(0xFF000000);
				}
			}

			if (activity.selectedCategory == activity.measureButton)
			{
				canvas.drawLine( 0.0f, 0.0f, 50.0f, 0.0f, squarePaint );
				canvas.drawLine( 50.0f, 0.0f, 50.0f, 50.0f, squarePaint );
				canvas.drawLine( 50.0f, 50.0f, 0.0f, 50.0f, squarePaint );
				canvas.drawLine( 0.0f, 50.0f, 0.0f, 0.0f, squarePaint );
			}
		}
		else if (activity.selectedCategory.type == type)
		{
			// Category buttons are handled above, so only item buttons reach here; those whose
			// type equals the selected category's type get a translucent blue tint across the
			// whole view.
			canvas.drawColor(0x330000FF ); // Item matching the selected category's type
			
			if (marked)
			{
				// The triangle has vertices (48,2), (48,10) and (40,2): a small right triangle
				// tucked into the top-right corner of the 50-unit square.
				Path path = new Path();
				path.moveTo(48, 2);
				path.lineTo(48,  10);
				path.lineTo(40,  2);
				path.close();				
				
				paint.setColor(0xFF0000FF);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, paint);
			}			
		}
		else
		{
			if (marked)
			{
				Path path = new Path();
				path.moveTo(48, 2);
				path.lineTo(48,  10);
				path.lineTo(40,  2);
				path.close();				
				
				// The same corner triangle in light grey marks items outside the selected
				// category's current type.
				paint.setColor(0xFFCCCCCC);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, paint);
			}
		}
	}
}
