package com.fensanex.NotationPad.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * The pieces' pictures: the thumbnails the start list shows.
 */
public class ImageLoader {

	public static class Cache {

		/** A picture saved in the app's files under that name, or null when there is none. */
		public static Bitmap load(Context context, String name) {
			return BitmapFactory.decodeFile(new File(context.getFilesDir(), name).getPath());
		}
	}
}
