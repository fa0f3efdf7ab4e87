/*
 * Lets the user export the score held in sharedFile in one of five forms and hand it to another
 * app through the system chooser. A row tap first checks whether external storage may be written.
 * If it may not, the code requests the permission with the row position as the request code, and
 * onRequestPermissionsResult replays that row once the permission is granted. The score arrives
 * through the static sharedFile rather than the intent, so another screen must set it before
 * launching this one; pressing back clears it.
 */
package com.fensanex.NotationPad;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fensanex.NotationPad.beam.Score2;
import com.fensanex.NotationPad.data.ImageLoader;
import com.fensanex.NotationPad.data.UnlockManager;

import java.util.ArrayList;

public class ShareActivity extends BaseAppCompatActivity {

    public ListView listView;

    /**
     * Null means there is nothing to share, and shareItem then closes the activity.
     */
    public static Score2 sharedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleView().setTextColor(Color.WHITE);
        getTitleView().setText(getText(R.string.SHARE_TITLE));


        UnlockManager.getInstance(this);
        listView = (ListView) findViewById(R.id.share_list);

        MainActivity.setViewBackground(listView);

        ShareListAdapter adapter = new ShareListAdapter(ShareActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Without the permission, the share is deferred rather than dropped: the request
                // carries position as its code.
                if (ContextCompat.checkSelfPermission(ShareActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ShareActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Show an expanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.


                        AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this);
                        // Shown when the system reports that the user refused before; the request
                        // is made only after OK is pressed.
                        builder
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Permission needed")
                                .setMessage("Please allow the following permission to share files.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        ActivityCompat.requestPermissions(ShareActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                position);
                                    }
                                }).show();
                    } else {

                        // Android creates a pop-up asking permission from user
                        ActivityCompat.requestPermissions(ShareActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                position);

                        // No explanation needed, we can request the permission.

                    }
                   // Returning here stops anything from being exported before the permission
                   // answer arrives; shareItem runs later from onRequestPermissionsResult.
                   return;
                }

                shareItem(position);
            }

        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // requestCode is the row position passed to requestPermissions, so the same export
            // runs. Only the first result is checked because exactly one permission is requested;
            // a denied or cancelled request shares nothing.
            shareItem(requestCode);
        }
    }


    public void shareItem(int position) {
        // Checked first because both direct taps and permission callbacks land here, possibly
        // after back has cleared the score.
        if (sharedFile == null) {
            finish();
            return;
        }

        // Position 0 exports through exportEcz, 1 as MusicXML, 2 as MIDI through Instruments, 3 as
        // a set of images and 4 as a PDF; any other position does nothing. Each MIME type tells
        // the chooser which apps can take the stream.
        if (position == 0) {

            Uri fileUri = ImageLoader.instance.exportEcz(sharedFile);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

            shareIntent.setType("application/ecz");
            startActivity(Intent.createChooser(shareIntent, "Share To:"));

        } else if (position == 1){

            Uri xmlUri = ImageLoader.instance.exportMusicXml(sharedFile);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, xmlUri);

            shareIntent.setType("text/xml");
            startActivity(Intent.createChooser(shareIntent, "Share To:"));

        }  else if (position == 2){

            Uri midiUri = Instruments.instance.exportMidi(sharedFile);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, midiUri);

            shareIntent.setType("audio/midi");
            ShareActivity.this.startActivity(Intent.createChooser(shareIntent, "Share To:"));

        }  else if (position == 3){

            // Image and PDF exports render from sharedFile.activity.scoreViews, so the activity
            // behind sharedFile must still hold its views. Images go out as ACTION_SEND_MULTIPLE
            // with a list of URIs.
            ArrayList<Uri> uris = ImageLoader.instance.exportImages(this, 1f, sharedFile, sharedFile.activity.scoreViews);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            shareIntent.setType("image/*");

            startActivity(Intent.createChooser(shareIntent, "Share To:"));
        }  else if (position == 4){

            Uri pdfUri = ImageLoader.instance.exportPdf(ShareActivity.this, 1f, sharedFile, sharedFile.activity.scoreViews);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);

            shareIntent.setType("application/pdf");
            startActivity(Intent.createChooser(shareIntent, "Share To:"));

        }
    }

    @Override
    public void onBackPressed() {
        // Cleared so that a later launch without a fresh score finishes at once instead of sharing
        // stale data.
        sharedFile = null;
        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override protected boolean showsUpButton() {
        return true;
    }

    @Override protected int getLayoutResource() {
        return R.layout.activity_share;
    }
}
