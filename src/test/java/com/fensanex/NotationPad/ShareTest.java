/*
 * Opens the share screen from the editor and checks that each list row writes the piece in one
 * format and hands the file, or one file per page, to a chooser. twoParts() builds the piece,
 * share() opens the screen, tap() clicks a row and unwraps the send intent inside the chooser, and
 * read() reads a shared file back through the content resolver. The editor passes its score
 * through the static ShareActivity.sharedFile, and leaving the screen must clear it. Storage
 * permission must be granted before any file is written, which the first test checks.
 */
package com.fensanex.NotationPad;

import static com.fensanex.NotationPad.EditorTest.choose;
import static com.fensanex.NotationPad.EditorTest.holdAfter;
import static com.fensanex.NotationPad.EditorTest.holdOnBar;
import static com.fensanex.NotationPad.EditorTest.idle;
import static com.fensanex.NotationPad.EditorTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.fensanex.NotationPad.beam.Score2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fensanex.NotationPad")
public class ShareTest {

    /** FileProvider keeps its folders across tests, each of which has folders of its own. */
    @org.junit.Before
    public void forgetFolders() throws Exception {
        // sCache is a static field, so get(null) reads it. Clearing it before each test keeps the
        // next lookup from reusing folders set up for an earlier test.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A piece of two parts with a few notes. */
    static EditActivity twoParts() {
        EditActivity editor = open();
        // A second staff is added so the piece exports as two parts. Idling lets the layout settle
        // before notes are placed by position.
        editor.score.addStaff();
        idle(10);
        choose(editor, editor.noteButton, editor.halfNoteButton);
        holdOnBar(editor, 0, 0, 5, 2);
        holdAfter(editor, 0, 3);
        holdOnBar(editor, 1, 2, 5, 2);
        return editor;
    }

    /** The share screen, as the editor opens it. */
    static ShareActivity share(EditActivity editor) {
        idle(10);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // The share screen must get the editor's score object itself, not a copy.
        assertSame(editor.score, ShareActivity.sharedFile);
        return share;
    }

    /** Taps a row and returns the files the chooser was given. */
    static ArrayList<Uri> tap(ShareActivity share, int row) {
        share.listView.performItemClick(share.listView.getAdapter().getView(row, null, share.listView), row, row);
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Several files come as SEND_MULTIPLE with a list of streams, and one file comes as a
        // single stream. Both are returned as a list, so callers treat them alike.
        if (Intent.ACTION_SEND_MULTIPLE.equals(sent.getAction())) {
            return sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM));
        return uris;
    }

    static byte[] read(ShareActivity share, Uri uri) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void storagePermissionIsAskedFirst() {
        EditActivity editor = twoParts();
        ShareActivity share = share(editor);
        // Without the permission, tapping a row asks for it with request code 0. The only activity
        // started is the permission request, with no chooser yet.
        share.listView.performItemClick(share.listView.getAdapter().getView(0, null, share.listView), 0, 0);
        assertEquals(0, shadowOf(share).getLastRequestedPermission().requestCode);
        assertTrue(shadowOf(share).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        assertNull(shadowOf(share).getNextStartedActivity());

        shadowOf(share.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered with the same request code 0, which resumes the share and starts
        // the chooser.
        share.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());

        // Leaving the screen clears the static hand-off of the score.
        share.onBackPressed();
        assertNull(ShareActivity.sharedFile);
    }

    @Test
    public void eachFormatHoldsThePiece() throws Exception {
        EditActivity editor = twoParts();
        ShareActivity share = share(editor);
        shadowOf(share.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Row 0 writes JSON. Reading it back through Score2.fromJson and writing it again must
        // give the editor's JSON unchanged.
        JSONObject ecz = new JSONObject(new String(read(share, tap(share, 0).get(0)), "UTF-8"));
        assertEquals(editor.score.toJson().toString(), Score2.fromJson(editor, ecz).toJson().toString());

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Loading of an external DTD is turned off, so parsing the MusicXML does not try to fetch
        // its DTD.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        byte[] musicXml = read(share, tap(share, 1).get(0));
        Document xml = factory.newDocumentBuilder().parse(new ByteArrayInputStream(musicXml));
        assertEquals(2, xml.getElementsByTagName("part").getLength());
        NodeList steps = xml.getElementsByTagName("step");
        // These are the first two pitch steps in document order.
        assertEquals("B", steps.item(0).getTextContent());
        assertEquals("G", steps.item(1).getTextContent());

        // Row 3 gives one image per page of the editor, each as wide as ScoreView.frameSizes[2].x.
        ArrayList<Uri> pages = tap(share, 3);
        assertEquals(editor.scoreViews.size(), pages.size());
        Bitmap page = BitmapFactory.decodeStream(share.getContentResolver().openInputStream(pages.get(0)));
        assertEquals(ScoreView.frameSizes[2].x, page.getWidth());

        // ISO-8859-1 maps each byte to one char, so the binary PDF survives the conversion to a
        // String. Splitting on a marker and taking one away counts how often it occurs.
        String pdf = new String(read(share, tap(share, 4).get(0)), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF"));
        assertEquals(editor.scoreViews.size(), pdf.split("/Type /Page").length - 1);
    }
}
