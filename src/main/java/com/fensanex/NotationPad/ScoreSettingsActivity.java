/*
 * Edits the piece held in the static score field in place: every control writes straight into
 * score's lists and raises ImageLoader.instance's modified flag, and the saving happens elsewhere.
 * onCreate fills the text fields and builds one row per part. Title, author and tempo are read
 * back only in onPause, while keys, clefs, staves, instruments and part order change at once
 * through Score2 calls followed by changed(), which rebuilds every row. score must be set before
 * the screen starts, since onCreate reads it right away.
 */
package com.fensanex.NotationPad;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.fensanex.NotationPad.beam.Score2;
import com.fensanex.NotationPad.data.GroupSpinnerAdapter;
import com.fensanex.NotationPad.data.ImageLoader;
import com.fensanex.NotationPad.data.InstrumentSpinnerAdapter;
import com.fensanex.NotationPad.data.UnlockManager;
import com.fensanex.NotationPad.mark.AccentTrackConfig;
import com.fensanex.NotationPad.mark.AccidentalSymbol;
import com.fensanex.NotationPad.mark.Blank;
import com.fensanex.NotationPad.mark.Mark;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The piece's settings: its title, author and tempo, and one row per part for its instrument,
 * key, clefs, volume and staves. The editor hands the piece on in score.
 */
public class ScoreSettingsActivity extends BaseAppCompatActivity {

    /**
     * Shared with the caller: keys and volumes are indexed by part, clefs by staff, and parts maps
     * each part to its staff numbers.
     */
    public static Score2 score;

    private EditText titleField, authorField, tempoField;
    private LinearLayout partList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleView().setTextColor(Color.WHITE);
        getTitleView().setText(getText(R.string.SCORE_SETTINGS));

        titleField = (EditText) findViewById(R.id.titleField);
        authorField = (EditText) findViewById(R.id.authorField);
        tempoField = (EditText) findViewById(R.id.tempoField);
        partList = (LinearLayout) findViewById(R.id.partList);
        titleField.setText(score.title);
        authorField.setText(score.author);
        // The tempo is shown as a whole number, so 96.5 appears as 96.
        tempoField.setText(String.valueOf((int) score.tempo));
        findViewById(R.id.meterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for the meter screen runs onPause, which takes the text fields first.
                startActivity(new Intent(ScoreSettingsActivity.this, BeatSelectActivity.class));
            }
        });
        findViewById(R.id.addPartButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changed() rebuilds the rows from score.parts, so the added entry shows at once.
                score.addStaff();
                changed();
            }
        });
        showParts();
    }

    /** Title, author and tempo are taken when the screen is left. */
    @Override
    protected void onPause() {
        super.onPause();
        String title = titleField.getText().toString();
        String author = authorField.getText().toString();
        // An empty tempo field keeps the current tempo.
        float tempo = tempoField.getText().length() == 0 ? score.tempo : Float.parseFloat(tempoField.getText().toString());
        // A null title or author counts as empty, so leaving an untitled piece untouched doesn't
        // mark it modified.
        if (!title.equals(score.title == null ? "" : score.title) || !author.equals(score.author == null ? "" : score.author) || tempo != score.tempo) {
            score.title = title;
            score.author = author;
            score.tempo = tempo;
            ImageLoader.instance.setModified(true);
        }
    }

    private void changed() {
        // Every row listener captures its part and staff numbers, so after any change that can
        // add, remove or reorder parts, all rows are rebuilt rather than patched.
        ImageLoader.instance.setModified(true);
        showParts();
    }

    /** One row per part. */
    private void showParts() {
        partList.removeAllViews();
        for (int i = 0; i < score.parts.size(); i++) {
            final int part = i;
            final PartConfigView row = new PartConfigView(this);
            partList.addView(row);
            row.instrumentLabel.setText(Instruments.instrumentNames[score.partInstruments.get(part)]);
            row.instrumentLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseInstrument(part);
                }
            });
            row.keyUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keys stay within -7 to 7: pressing up at 7 sets 7 again.
                    setKey(part, Math.min(7, score.keys.get(part) + 1));
                }
            });
            row.keyDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setKey(part, Math.max(-7, score.keys.get(part) - 1));
                }
            });
            // Each row has room for two staves; the staff numbers of the part's staves come from
            // score.parts.
            TrackConfigView[] staves = {row.trackConfig1, row.trackConfig2};
            for (int j = 0; j < staves.length; j++) {
                if (j >= score.parts.get(part).size()) {
                    // A part with one staff hides the second preview. INVISIBLE, unlike GONE,
                    // keeps its space, so every row keeps the same layout.
                    staves[j].setVisibility(View.INVISIBLE);
                    continue;
                }
                final int staff = score.parts.get(part).get(j);
                staves[j].clef = score.clefs.get(staff);
                // A staff preview takes the clef of its staff but the key of its part.
                staves[j].key = score.keys.get(part);
                staves[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextClef(staff);
                    }
                });
            }
            // A volume from 0 to 1 maps to progress from 0 to 100: 0.75 shows as 75 and is stored
            // back as progress / 100f.
            row.soundSlider.setProgress(Math.round(score.volumes.get(part) * 100));
            row.soundSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only moves made by the user count, so setProgress while the row is built
                    // doesn't mark the piece modified; the row is also not rebuilt during a drag.
                    if (fromUser) {
                        score.volumes.set(part, progress / 100f);
                        ImageLoader.instance.setModified(true);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    more(row.moreButton, part).show();
                }
            });
        }
    }

    /** What the code offers on a part: a second staff or not, removal, moving it up. */
    PopupMenu more(View anchor, final int part) {
        PopupMenu menu = new PopupMenu(this, anchor);
        // Item ids: 0 toggles between one and two staves and is labelled by the current count, 1
        // removes the part, and 2 swaps it with the part above.
        menu.getMenu().add(0, 0, 0, score.parts.get(part).size() > 1 ? R.string.ONE_STAFF : R.string.TWO_STAVES);
        // Removal is offered only while more than one part remains, so this menu never removes the
        // last part.
        if (score.parts.size() > 1) {
            menu.getMenu().add(0, 1, 1, R.string.REMOVE_PART);
        }
        if (part > 0) {
            menu.getMenu().add(0, 2, 2, R.string.MOVE_UP);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The staff count is checked again at click time, and it decides between removing
                // and adding the second staff.
                if (item.getItemId() == 0 && score.parts.get(part).size() > 1) {
                    score.removeStaffLine(part);
                } else if (item.getItemId() == 0) {
                    score.addStaffLine(part);
                } else if (item.getItemId() == 1) {
                    score.removeStaff(part);
                } else {
                    // Only id 2 reaches here, and that item exists only when part > 0, so part - 1
                    // is a valid index.
                    score.swapStaves(part - 1, part);
                }
                changed();
                return true;
            }
        });
        return menu;
    }

    private void setKey(int part, int key) {
        // Copies the keys before the change, because score.keys is changed in place next and
        // applyKeyAccidentals needs the old keys to compare with, for this part only.
        ArrayList<Integer> old = new ArrayList<Integer>(score.keys);
        score.keys.set(part, key);
        score.applyKeyAccidentals(new ArrayList<Integer>(Arrays.asList(part)), old);
        score.updateStaffSpacing();
        changed();
    }

    /** A tap on a staff's preview gives it the next clef: treble, bass, alto. */
    private void nextClef(int staff) {
        Mark clef = score.clefs.get(staff);
        // Cycles Blank to AccentTrackConfig to AccidentalSymbol and back to Blank; any other mark
        // there becomes Blank.
        score.clefs.set(staff, clef instanceof Blank ? new AccentTrackConfig() : clef instanceof AccentTrackConfig ? new AccidentalSymbol() : new Blank());
        // Only the tapped staff's clef is attached.
        score.attachClefs(new ArrayList<Integer>(Arrays.asList(staff)));
        changed();
    }

    /** The instrument, from its group and its place there; a group not owned is offered to buy. */
    void chooseInstrument(final int part) {
        View view = LayoutInflater.from(this).inflate(R.layout.instrument_dialog, null);
        final Spinner groups = (Spinner) view.findViewById(R.id.groupSpinner);
        final Spinner instruments = (Spinner) view.findViewById(R.id.instrumentSpinner);
        final GroupSpinnerAdapter instrumentAdapter = new GroupSpinnerAdapter(this);
        // Instruments are numbered eight per group: instrument 19 is group 2, place 3, and OK
        // stores 8 * 2 + 3 = 19 again.
        instrumentAdapter.group = score.partInstruments.get(part) / 8;
        // Here InstrumentSpinnerAdapter lists the groups, and GroupSpinnerAdapter lists the
        // instruments of instrumentAdapter.group.
        groups.setAdapter(new InstrumentSpinnerAdapter(this));
        instruments.setAdapter(instrumentAdapter);
        groups.setSelection(instrumentAdapter.group);
        instruments.setSelection(score.partInstruments.get(part) % 8);
        groups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int group, long id) {
                UnlockManager unlock = UnlockManager.getInstance(ScoreSettingsActivity.this);
                // Group 0 is always open, while group g needs the all-groups item or
                // instrumentGroups[g - 1]. A locked choice shows the purchase dialog, and the
                // spinner goes back to the group last shown.
                if (group > 0 && !unlock.isOwned("allinstrumentgroup") && !unlock.isOwned(UnlockManager.instrumentGroups[group - 1])) {
                    unlock.showPurchaseDialog(ScoreSettingsActivity.this, UnlockManager.instrumentGroups[group - 1]);
                    groups.setSelection(instrumentAdapter.group);
                } else if (group != instrumentAdapter.group) {
                    instrumentAdapter.group = group;
                    instrumentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        new AlertDialog.Builder(this)
                .setTitle(R.string.INSTRUMENT)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selected place is kept across group changes, so OK combines the
                        // group shown with whatever place is selected; Cancel leaves the part as
                        // it was.
                        score.partInstruments.set(part, 8 * instrumentAdapter.group + instruments.getSelectedItemPosition());
                        changed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override protected boolean showsUpButton() {
        return true;
    }

    @Override protected int getLayoutResource() {
        return R.layout.activity_score_settings;
    }
}
