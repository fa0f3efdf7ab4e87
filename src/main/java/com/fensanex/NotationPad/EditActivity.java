/*
 * Runs the editor screen. onCreate loads the piece named in the intent or starts a new one, binds
 * the views and tool buttons, and waits for the first layout before building the pages.
 * refreshScore() lays the bars out across ScoreView pages in the scroller and posts one cache
 * redraw, while setPage(), finishScroll() and pageOf() move between those pages. Undo and redo
 * swap whole Score2 snapshots between two stacks, play() starts the MIDI player and sets the
 * cursor's bar, and onPause() saves the piece when ImageLoader marks it modified.
 */
package com.fensanex.NotationPad;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fensanex.NotationPad.annotation.Chord;
import com.fensanex.NotationPad.beam.Note;
import com.fensanex.NotationPad.beam.Score;
import com.fensanex.NotationPad.beam.Score2;
import com.fensanex.NotationPad.beam.Tally;
import com.fensanex.NotationPad.config.DisplaySettings;
import com.fensanex.NotationPad.data.DrawState;
import com.fensanex.NotationPad.data.EditMode;
import com.fensanex.NotationPad.data.FileFormat;
import com.fensanex.NotationPad.data.ImageLoader;
import com.fensanex.NotationPad.data.NoteType;
import com.fensanex.NotationPad.data.PadMode;
import com.fensanex.NotationPad.data.PadMode2;
import com.fensanex.NotationPad.data.ScoreSnapshot;

import org.json.JSONException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The editor: the piece's pages side by side in a horizontal scroller, the tool categories with
 * their popups, the lyric field, the chord dialogue, the selection tools, and undo and redo.
 */
public class EditActivity extends BaseAppCompatActivity {

    /** The display's density, set at the app's start before any view reads it. */
    public static float density;
    /** Pixels per unit of a tool button's 50-unit cell. */
    public static float scale;
    /** The magnifier's and the staff previews' scale. */
    public static float scaleFactor;
    /** The pages' top on the screen, less 25 dp. */
    public static float topOffset;
    /** Set once the pages are laid out; the pages cache their pictures from then on. */
    public static boolean isReady;

    /**
     * restore() assigns this anew on undo and redo, and the share and settings screens receive it
     * through static fields when they open.
     */
    public Score2 score;
    /** The piece's name in the app's files. */
    public String fileName;

    public View mainLayout;
    public LinearLayout pageContainer;
    public EditViewScroller scroller;
    public ArrayList<ScoreView> scoreViews = new ArrayList<ScoreView>();
    /**
     * Index of the page in view; refreshScore() pulls it back when trailing pages are removed.
     */
    public int currentPage;
    /** The current page drawn off screen at MagnifyView.zoom, for the magnifier. */
    public InnerView renderView;
    public MagnifyView magnifier;

    public boolean inputLocked;
    public EditMode editMode = EditMode.WRITE;
    public boolean touchCancelled;
    public PointF touchStart, touchEnd;
    public boolean magnifierStarting;
    public PointF magnifierOffset;
    public boolean noteEditing;
    public RectF selectionRect;
    /**
     * Bit flags read by the auto-scroll task: 8 moves the page down 10 px a tick, 4 moves it up, 2
     * right and 1 left, and opposite bits cancel.
     */
    public int autoScrollEdges;
    public Timer autoScrollTimer;
    public TimerTask autoScrollTask;
    /**
     * Read and cleared by finishScroll(): a fling moves one page on, and otherwise the page
     * nearest the scroll position is chosen.
     */
    public boolean pageSwiping, pageSwipeFlung;

    /**
     * This is the one public ComponentView field that the reflective binding in onCreate skips; it
     * starts as noteButton.
     */
    public ComponentView selectedCategory;
    /**
     * These fields are filled by reflection in onCreate, so each field's name must be an id in the
     * layout and each button's tag must be a NoteType constant name.
     */
    public ComponentView noteButton, modifierButton, articulationButton, dynamicsButton, measureButton;
    public ComponentView wholeNoteButton, halfNoteButton, quarterNoteButton, eighthNoteButton, note16thButton,
            note32ndButton, note64thButton, note128thButton, wholeRestButton, halfRestButton, quarterRestButton,
            eighthRestButton, rest16thButton, rest32ndButton, rest64thButton, rest128thButton;
    public ComponentView dotButton, doubleDotButton, sharpButton, flatButton, resumeButton, doubleSharpButton,
            doubleFlatButton, tieButton, slurButton, tupletButton;
    public ComponentView forteButton, staccatoButton, staccato2Button, shakeButton, shake2Button, tenutoButton,
            tremoloButton, appoggiandoButton, mordentButton, mordent2Button, echoButton, echo2Button,
            sostenutoButton, arpeggioUpButton, arpeggioDownButton;
    public ComponentView mfButton, fButton, ffButton, fffButton, mpButton, pButton, ppButton, pppButton, dimButton,
            crescButton;
    public ComponentView addMeasureButton, deleteMeasureButton, lyricsButton, repeatForwardButton,
            repeatBackwardButton, chordSymbolButton, beatTypeButton;
    public View notePopup, modifierPopup, articulationPopup, dynamicsPopup, measurePopup;
    public View beatTypePanel;
    public Spinner beatsSpinner, beatTypeSpinner;

    public EditText rawLabel;
    public View rawLDialogue;
    public Spinner rawChordRoot, rawChordQuality, rawChordExt;
    public View selectionPanel;
    private View deleteButton;

    /**
     * Snapshots with the newest last; restore() moves them between the two stacks.
     */
    public ArrayList<ScoreSnapshot> undoStack = new ArrayList<ScoreSnapshot>();
    public ArrayList<ScoreSnapshot> redoStack = new ArrayList<ScoreSnapshot>();
    private Menu menu;

    /* Playback: the bar the cursor is in and where it started, in seconds. */
    public double lastTickTime, beatDuration;
    /**
     * tempoBreakIndex is a position in tempoBreaks; setCurrentIndex() resets it to 0 for each new
     * bar.
     */
    public int currentIndex, playCount, tempoBreakIndex;
    public ArrayList<Integer> playedMeasures = new ArrayList<Integer>();
    public ArrayList<Integer> visitedRepeats = new ArrayList<Integer>();
    /**
     * Empty until setCurrentIndex() fills it for a bar.
     */
    public double[] tempoBreaks = new double[0];
    public Map<Double, Tally> tempoValues = new HashMap<Double, Tally>();

    /** Keeps the chord dialogue's extensions those of the chosen quality. */
    public AdapterView.OnItemSelectedListener chordSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only the quality spinner swaps the extension list, because each quality has its own
            // extensions in Chord.EXTENSIONS, keyed by the quality's name.
            if (parent == rawChordQuality) {
                rawChordExt.setAdapter(labels(Arrays.asList(Chord.EXTENSIONS.get(Chord.QUALITIES[position]))));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;
        scaleFactor = density;
        // A button cell is 50 units wide, so a component dimension of 100 px gives 2 px per unit.
        scale = getResources().getDimension(R.dimen.component) / 50;
        // A saved piece is opened by its file's name; a new one gets a name of its own.
        fileName = getIntent().getStringExtra("fileName");
        try {
            // The format extra defaults to NEW's code, so an intent without it starts a new piece;
            // only the JSON format reads a file.
            if (FileFormat.fromCode(getIntent().getIntExtra("format", FileFormat.NEW.getCode())) == FileFormat.JSON) {
                score = Score2.fromJson(this, ImageLoader.open(this, fileName));
            } else {
                score = new Score2(this);
                // A new piece is named after the current time in milliseconds.
                fileName = "piece" + System.currentTimeMillis();
            }
        } catch (IOException | JSONException e) {
            // A file that cannot be read or parsed stops the screen with an exception rather than
            // opening an empty piece.
            throw new IllegalStateException(e);
        }
        // The piece just loaded or made counts as unchanged, so onPause() saves only after an edit
        // marks it modified.
        ImageLoader.instance.setModified(false);
        // The page background is loaded once and kept in MainActivity's static field.
        if (MainActivity.background == null) {
            MainActivity.loadBackground(this);
        }

        mainLayout = findViewById(R.id.mainLayout);
        scroller = (EditViewScroller) findViewById(R.id.scroller);
        pageContainer = (LinearLayout) findViewById(R.id.pageContainer);
        notePopup = findViewById(R.id.notePopup);
        modifierPopup = findViewById(R.id.modifierPopup);
        articulationPopup = findViewById(R.id.articulationPopup);
        dynamicsPopup = findViewById(R.id.dynamicsPopup);
        measurePopup = findViewById(R.id.measurePopup);
        beatTypePanel = findViewById(R.id.beatTypePanel);
        beatsSpinner = (Spinner) findViewById(R.id.beatsSpinner);
        beatTypeSpinner = (Spinner) findViewById(R.id.beatTypeSpinner);
        rawLabel = (EditText) findViewById(R.id.rawLabel);
        rawLDialogue = findViewById(R.id.rawLDialogue);
        rawChordRoot = (Spinner) findViewById(R.id.rawChordRoot);
        rawChordQuality = (Spinner) findViewById(R.id.rawChordQuality);
        rawChordExt = (Spinner) findViewById(R.id.rawChordExt);
        selectionPanel = findViewById(R.id.selectionPanel);
        deleteButton = findViewById(R.id.deleteButton);

        // Each tool button has the id of its field and the name of its type as its tag.
        try {
            // getFields() sees only public fields, so only public ComponentView fields are bound.
            // A field with no layout view of its name, or a tag that names no NoteType, makes
            // onCreate fail.
            for (Field field : EditActivity.class.getFields()) {
                if (field.getType() == ComponentView.class && !field.getName().equals("selectedCategory")) {
                    ComponentView button = (ComponentView) findViewById(getResources().getIdentifier(field.getName(), "id", getPackageName()));
                    button.type = NoteType.valueOf((String) button.getTag());
                    field.set(this, button);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        selectedCategory = noteButton;

        beatsSpinner.setAdapter(numbers(DisplaySettings.beatsOptions));
        beatTypeSpinner.setAdapter(numbers(DisplaySettings.beatTypeOptions));
        findViewById(R.id.beatTypeDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner positions index the option arrays, because numbers() kept the arrays'
                // order.
                DisplaySettings.beats = DisplaySettings.beatsOptions[beatsSpinner.getSelectedItemPosition()];
                DisplaySettings.beatType = DisplaySettings.beatTypeOptions[beatTypeSpinner.getSelectedItemPosition()];
                beatTypePanel.setVisibility(View.GONE);
                // The meter button is redrawn so it shows the new meter.
                beatTypeButton.invalidate();
            }
        });
        rawLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the editor action, so the keyboard's own handling of it
                // does not run.
                score.setTextEditing(false);
                return true;
            }
        });
        findViewById(R.id.chordDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score.setChordEditing(false);
            }
        });
        selectionPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range is taken and the tools are hidden, then the page caches are redrawn at
                // once rather than through refreshScore().
                score.selectRange();
                hideSelectionTools();
                refreshPages.run();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which delete runs depends on the piece's mode: the selection in CHORDS, the note
                // in POWER, and otherwise the wedge.
                if (score.mode == PadMode2.CHORDS) {
                    score.deleteSelection();
                } else if (score.mode == PadMode2.POWER) {
                    score.deleteNote();
                } else {
                    score.deleteWedge();
                }
            }
        });

        // The magnifier lies over the whole layout and stays hidden until a touch shows it.
        magnifier = new MagnifyView(this);
        magnifier.setVisibility(View.INVISIBLE);
        ((ViewGroup) mainLayout).addView(magnifier);
        renderView = new InnerView(this);
        renderView.displayMode = PadMode.Render;

        // The pages need the screen's size: they are made once it is laid out.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                scroller.getLocationOnScreen(location);
                // The page top is stored less 25 dp, so a scroller at y = 200 px with density 2
                // gives 150; updateTouchPoint() adds the 25 dp back.
                topOffset = location[1] - 25 * density;
                // The smallest zoom makes the page frame for this many staves fill the width: a
                // 1080 px layout and a 540-unit frame give 2.
                ScoreView.minScale = (float) mainLayout.getWidth() / ScoreView.frameSizes[score.staffCount - 1].x;
                // isReady is set before refreshScore(), so the pages it makes start caching their
                // pictures.
                isReady = true;
                refreshScore();
            }
        });
    }

    /**
     * The labels keep the array's order, so a spinner position indexes the same array.
     */
    private ArrayAdapter<String> numbers(int[] values) {
        ArrayList<String> labels = new ArrayList<String>();
        for (int value : values) {
            labels.add(String.valueOf(value));
        }
        return labels(labels);
    }

    private ArrayAdapter<String> labels(List<String> labels) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override protected boolean showsUpButton() {
        return true;
    }

    @Override protected int getLayoutResource() {
        return R.layout.activity_edit;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);
        // The menu is kept so the undo and redo items can be enabled later; until this runs, those
        // updates do nothing.
        this.menu = menu;
        updateUndoButton();
        updateRedoButton();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_undo) {
            restore(undoStack, redoStack);
        } else if (item.getItemId() == R.id.action_redo) {
            restore(redoStack, undoStack);
        } else if (item.getItemId() == R.id.action_play) {
            // The play item toggles: it stops a piece that is sounding, and otherwise plays from
            // the selected bar.
            if (Instruments.player.isBusy()) {
                Instruments.player.stop();
            } else {
                play();
            }
        } else if (item.getItemId() == R.id.action_share) {
            // The piece reaches the next screen through a static field, and the overridden
            // startActivity() blocks this screen's actions until it resumes.
            ShareActivity.sharedFile = score;
            startActivity(new Intent(this, ShareActivity.class));
        } else if (item.getItemId() == R.id.action_settings) {
            ScoreSettingsActivity.score = score;
            startActivity(new Intent(this, ScoreSettingsActivity.class));
        } else if (item.getItemId() == R.id.action_mode) {
            // The item's title names the mode that the next tap would switch to.
            editMode = editMode == EditMode.WRITE ? EditMode.SELECT : EditMode.WRITE;
            item.setTitle(editMode == EditMode.WRITE ? R.string.SELECT_MODE : R.string.WRITE_MODE);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Plays the piece from the selected bar (or the first), with the cursor running through it. */
    private void play() {
        // Playback starts at the bar that holds the first selection, or at bar 0 when nothing is
        // selected.
        int from = score.selectedMeasures.isEmpty() ? 0 : score.measures.indexOf(score.selectedMeasures.get(0).staff.measure);
        Instruments.player.play(score, from);
        playedMeasures.clear();
        visitedRepeats.clear();
        playCount = 0;
        setCurrentIndex(from);
        // The bar's length times 60 over the tempo: a length of 4 at tempo 120 gives 2 seconds.
        beatDuration = score.measures.get(from).getBarLength() * 60f / score.tempo;
        lastTickTime = System.currentTimeMillis() / 1000.;
        setPage(pageOf(from));
    }

    /** Undo (from the undo stack to the redo stack) or redo (the other way). */
    private void restore(ArrayList<ScoreSnapshot> from, ArrayList<ScoreSnapshot> to) {
        if (!from.isEmpty()) {
            // The current state goes onto the other stack first, so the step can be reversed.
            // Undoing with [A, B] while C shows leaves redo holding C, the piece at B and undo at
            // [A]; an empty stack does nothing.
            to.add(score.snapshot());
            score = from.remove(from.size() - 1).restore(this);
            hideSelectionTools();
            refreshScore();
            updateUndoButton();
            updateRedoButton();
        }
    }

    public void updateUndoButton() {
        if (menu != null) {
            menu.findItem(R.id.action_undo).setEnabled(!undoStack.isEmpty());
        }
    }

    public void updateRedoButton() {
        if (menu != null) {
            menu.findItem(R.id.action_redo).setEnabled(!redoStack.isEmpty());
        }
    }

    /** Back from the settings or the meter picker, the pages and the tools show what changed. */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume no pages exist yet; the runnable posted in onCreate builds them.
        if (!scoreViews.isEmpty()) {
            refreshScore();
            beatTypeButton.invalidate();
        }
    }

    /** Leaving the editor saves a changed piece, with a thumbnail of its first page. */
    @Override
    protected void onPause() {
        super.onPause();
        if (ImageLoader.instance.modified) {
            // The thumbnail's scale makes the first page's frame 120 px wide, for example 0.2 for
            // a 600-unit frame.
            Bitmap thumbnail = ImageLoader.pageImage(scoreViews.get(0), 120f / ScoreView.frameSizes[score.staffCount - 1].x);
            try {
                ImageLoader.instance.save(this, fileName, score, thumbnail);
            } catch (IOException e) {
                // A failed save is only reported as a toast, and the pause goes on.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves an open lyric without keeping its text.
        if (rawLabel.getVisibility() == View.VISIBLE) {
            score.setTextEditing(true);
        } else {
            super.onBackPressed();
        }
    }

    /** Lays the bars out on as many pages as they need and redraws them. */
    public void refreshScore() {
        score.updateMeasureBreaks();
        // Each staff of a bar keeps its own y, which staves moved or put between others
        // would leave behind.
        for (Score measure : score.measures) {
            for (int i = 0; i < score.staffCount; i++) {
                measure.staffs.get(i).y = score.staffY.get(i);
            }
        }
        int count = 0;
        DrawState last;
        // Pages are made or reused one at a time until a page's last system holds no bars or ends
        // at the last bar. With 10 bars, a page ending at bar 4 + 3 = 7 is followed by another
        // page.
        do {
            if (count == scoreViews.size()) {
                ScoreView page = new ScoreView(this);
                page.pageIndex = count;
                page.innerView.editor = page;
                page.zoom = ScoreView.minScale;
                // Each page is as wide as the layout, so page n starts at scroll x equal to n
                // times that width.
                pageContainer.addView(page, new LinearLayout.LayoutParams(mainLayout.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                scoreViews.add(page);
                page.applyScaledSize();
            }
            ScoreView page = scoreViews.get(count++);
            page.layoutSystems();
            last = page.systems.get(page.systems.size() - 1);
        } while (last.measureCount != 0 && last.firstMeasure + last.measureCount < score.measures.size());
        // Pages left over after the bars shrank are taken off the end.
        while (scoreViews.size() > count) {
            pageContainer.removeView(scoreViews.remove(scoreViews.size() - 1));
        }
        // On the UI thread, runOnUiThread in setPage() runs at once, so currentPage is valid by
        // the next line.
        if (currentPage >= count) {
            setPage(count - 1);
        }
        renderView.editor = scoreViews.get(currentPage);
        renderView.size = magnifier.getInnerViewFrame();
        // The pages are drawn once the edit that called this has finished with the piece.
        mainLayout.removeCallbacks(refreshPages);
        mainLayout.post(refreshPages);
    }

    private final Runnable refreshPages = new Runnable() {
        @Override
        public void run() {
            for (ScoreView page : scoreViews) {
                page.innerView.refreshCache();
            }
            renderView.refreshCache();
        }
    };

    /** After the number of staves changed: the pages take the new frame's size. */
    public void updateLayout() {
        // The new sizes are applied before refreshScore() lays the bars out in them.
        for (ScoreView page : scoreViews) {
            page.applyScaledSize();
        }
        refreshScore();
    }

    /** Where a touch at this screen point lies on the current page, as the page is zoomed. */
    public void updateTouchPoint(float rawX, float rawY) {
        InnerView page = scoreViews.get(currentPage).innerView;
        // topOffset plus 25 dp is the scroller's top, so the point is measured from the page's own
        // top-left corner wherever the page has been moved.
        touchStart = new PointF(rawX - page.getX(), rawY - topOffset - 25 * density - page.getY());
    }

    public void startPageSwipe() {
        pageSwiping = true;
    }

    public void movePageSwipe(int dx) {
        scroller.scrollBy(dx, 0);
    }

    /** Ends a page swipe on the page it was flung to, or on the one most in view. */
    public void finishScroll() {
        if (pageSwiping) {
            int page;
            if (pageSwipeFlung) {
                // A fling goes one page back when swipeRight is set and one forward otherwise,
                // while a drag settles on the nearest page: scroll x 1700 over a width of 1080
                // rounds 1.57 to 2. Either result is clamped to the pages that exist.
                page = currentPage + (scoreViews.get(currentPage).swipeRight ? -1 : 1);
            } else {
                page = Math.round((float) scroller.getScrollX() / mainLayout.getWidth());
            }
            pageSwiping = false;
            pageSwipeFlung = false;
            setPage(Math.max(0, Math.min(scoreViews.size() - 1, page)));
        }
    }

    /** Shows a page; playback's timer calls it too, so it runs on the UI thread. */
    public void setPage(final int page) {
        // The work runs on the UI thread whichever thread calls, because the views may only be
        // touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentPage = page;
                scroller.smoothScrollTo(page * mainLayout.getWidth(), 0);
                renderView.editor = scoreViews.get(page);
                renderView.refreshCache();
                // While the piece plays, the cursor goes on on this page.
                if (Instruments.player.isBusy()) {
                    // While the player is sounding, the new page's cursor starts at 0.
                    scoreViews.get(page).innerView.startPlayback(0);
                }
            }
        });
    }

    /** The page that shows a bar. */
    public int pageOf(int measure) {
        // The first page whose last system ends after the bar holds it, and a bar past all pages
        // maps to the last page. If page 0 ends at 7, bar 6 is on page 0 and bar 7 on page 1.
        for (int i = 0; i < scoreViews.size(); i++) {
            DrawState last = scoreViews.get(i).systems.get(scoreViews.get(i).systems.size() - 1);
            if (measure < last.firstMeasure + last.measureCount) {
                return i;
            }
        }
        return scoreViews.size() - 1;
    }

    /**
     * The bar the cursor is in, with the beats where its first voice's chords start
     * (tempoBreaks) and their x (tempoValues), which the cursor moves between.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        tempoBreakIndex = 0;
        tempoValues.clear();
        // An index past the last bar gives no chords and leaves both tables empty.
        ArrayList<Note> chords = index < score.measures.size() ? score.measures.get(index).staffs.get(0).tracks.get(0).chords : new ArrayList<Note>();
        tempoBreaks = new double[chords.size()];
        double beat = 0;
        // Beats add up the chords' lengths: durations 1, 0.5 and 0.5 give breaks at 0, 1 and 1.5,
        // each with its chord's x in tempoValues.
        for (int i = 0; i < chords.size(); i++) {
            tempoBreaks[i] = beat;
            tempoValues.put(beat, new Tally(chords.get(i).xOffset, 0));
            beat += chords.get(i).getActualDuration();
        }
    }

    /** While a selection is dragged to an edge, the page scrolls that way. */
    public void createAutoScrollTask() {
        autoScrollTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each run moves the current page 10 px for each set bit and then clamps
                        // it back inside its bounds; the task does nothing until a Timer runs it.
                        InnerView page = scoreViews.get(currentPage).innerView;
                        page.setY(page.getY() + ((autoScrollEdges & 8) != 0 ? 10 : 0) - ((autoScrollEdges & 4) != 0 ? 10 : 0));
                        page.setX(page.getX() + ((autoScrollEdges & 2) != 0 ? 10 : 0) - ((autoScrollEdges & 1) != 0 ? 10 : 0));
                        scoreViews.get(currentPage).clampContentOffset();
                    }
                });
            }
        };
    }

    /** A tool button was taken: the meter panel closes. */
    public void onComponentClick() {
        beatTypePanel.setVisibility(View.GONE);
    }

    public void selectCategory(ComponentView category) {
        selectedCategory = category;
        // All five category buttons redraw, so each one draws against the new selectedCategory.
        for (ComponentView button : new ComponentView[]{noteButton, modifierButton, articulationButton, dynamicsButton, measureButton}) {
            button.invalidate();
        }
    }

    public void updateNotePopup(NoteType type) {
        updatePopup(notePopup);
    }

    public void updateModifierPopup(NoteType type) {
        updatePopup(modifierPopup);
    }

    public void updateArticulationPopup(NoteType type) {
        updatePopup(articulationPopup);
    }

    public void updateDynamicsPopup(NoteType type) {
        updatePopup(dynamicsPopup);
    }

    public void updateMeasurePopup(NoteType type) {
        updatePopup(measurePopup);
    }

    /** Redraws a popup's items, so the one its category holds is marked. */
    private void updatePopup(View popup) {
        // The popup must be a ViewGroup, because each of its children is redrawn.
        for (int i = 0; i < ((ViewGroup) popup).getChildCount(); i++) {
            ((ViewGroup) popup).getChildAt(i).invalidate();
        }
    }

    public void showSelectionTools() {
        deleteButton.setVisibility(View.VISIBLE);
    }

    public void hideSelectionTools() {
        // Hiding also closes the selection panel, while showSelectionTools() brings back only the
        // delete button.
        deleteButton.setVisibility(View.GONE);
        selectionPanel.setVisibility(View.GONE);
    }

    /** Fills the chord dialogue: no chord or a root, a quality, and that quality's extensions. */
    public void setChordSpinners(int root, int quality, int extension) {
        ArrayList<String> roots = new ArrayList<String>(Arrays.asList(Chord.NOTE_NAMES));
        // A "-" at position 0 means no root, so NOTE_NAMES[i] sits at position i + 1 and root
        // indexes this padded list.
        roots.add(0, "-");
        rawChordRoot.setAdapter(labels(roots));
        rawChordQuality.setAdapter(labels(Arrays.asList(Chord.QUALITIES)));
        // The extensions come from quality directly, so extension must index that quality's list.
        rawChordExt.setAdapter(labels(Arrays.asList(Chord.EXTENSIONS.get(Chord.QUALITIES[quality]))));
        rawChordRoot.setSelection(root);
        rawChordQuality.setSelection(quality, false);
        rawChordExt.setSelection(extension);
    }
}
