package com.fensanex.NotationPad.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * The pieces' files: the thumbnails the start list shows, and whether the open piece changed.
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
}
