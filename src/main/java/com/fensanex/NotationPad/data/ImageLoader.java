package com.fensanex.NotationPad.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fensanex.NotationPad.beam.Score2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The pieces' files: each piece is saved in the app's files as fileName + ".json", with a
 * thumbnail of its first page as fileName + ".png", which the start list shows.
 */
public class ImageLoader {

	public static ImageLoader instance = new ImageLoader();

	/** Whether the open piece changed since it was opened or saved. */
	public boolean modified;

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public static class Cache {

		/** A picture saved in the app's files under that name, or null when there is none. */
		public static Bitmap load(Context context, String name) {
			return BitmapFactory.decodeFile(new File(context.getFilesDir(), name).getPath());
		}
	}

	/** A saved piece, as Score2.toJson wrote it. */
	public static JSONObject open(Context context, String fileName) throws IOException, JSONException {
		File file = new File(context.getFilesDir(), fileName + ".json");
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
		}
		return new JSONObject(new String(data, "UTF-8"));
	}

	/** Saves a piece and its thumbnail. */
	public void save(Context context, String fileName, Score2 piece, Bitmap thumbnail) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName + ".json"))) {
			out.write(piece.toJson().toString().getBytes("UTF-8"));
		}
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName + ".png"))) {
			thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		modified = false;
	}
}
