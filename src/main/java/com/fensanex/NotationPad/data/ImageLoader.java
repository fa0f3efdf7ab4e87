/*
 * Reads and writes piece files in the app's files folder, and writes share exports to a share
 * folder in the cache. The static instance carries the modified flag, which the editing screens
 * raise and save clears once both the .json and the .png are written. open returns the parsed JSON
 * that the start list reads. Each export names its file through shareFile, writes it and returns a
 * FileProvider Uri, turning a write failure into an IllegalStateException.
 */
package com.fensanex.NotationPad.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.fensanex.NotationPad.ScoreView;
import com.fensanex.NotationPad.beam.Score2;

import org.jdom2.DocType;
import org.jdom2.Document;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The pieces' files: each piece is saved in the app's files as fileName + ".json", with a
 * thumbnail of its first page as fileName + ".png", which the start list shows; and the exports
 * that ShareActivity hands on.
 */
public class ImageLoader {

	/**
	 * The one object whose modified flag all screens share.
	 */
	public static ImageLoader instance = new ImageLoader();

	/** Whether the open piece changed since it was opened or saved. */
	public boolean modified;

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public static class Cache {

		/** A picture saved in the app's files under that name, or null when there is none. */
		public static Bitmap load(Context context, String name) {
			// BitmapFactory.decodeFile also returns null for a file it can't decode.
			return BitmapFactory.decodeFile(new File(context.getFilesDir(), name).getPath());
		}
	}

	/** A page as the editor draws it, at a zoom. */
	public static Bitmap pageImage(ScoreView page, float zoom) {
		// frameSizes holds one frame per staff count, and the first entry is for one staff.
		Point frame = ScoreView.frameSizes[page.activity.score.staffCount - 1];
		// Scaled by zoom: a 600 by 800 frame at zoom 2 gives a 1200 by 1600 bitmap. RGB_565 has no
		// alpha and uses two bytes per pixel.
		Bitmap image = Bitmap.createBitmap((int) (frame.x * zoom), (int) (frame.y * zoom), Bitmap.Config.RGB_565);
		page.innerView.drawPage(new Canvas(image), zoom, new Point(0, 0), false);
		return image;
	}

	/** A saved piece, as Score2.toJson wrote it. */
	public static JSONObject open(Context context, String fileName) throws IOException, JSONException {
		File file = new File(context.getFilesDir(), fileName + ".json");
		// The whole file is read at once. readFully throws if fewer bytes arrive, and a missing
		// file throws FileNotFoundException; both are IOExceptions.
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
		}
		return new JSONObject(new String(data, "UTF-8"));
	}

	/** Saves a piece and its thumbnail. */
	public void save(Context context, String fileName, Score2 piece, Bitmap thumbnail) throws IOException {
		write(new File(context.getFilesDir(), fileName + ".json"), piece.toJson().toString().getBytes("UTF-8"));
		writeImage(new File(context.getFilesDir(), fileName + ".png"), thumbnail);
		// Cleared only after both writes succeed; a failure throws before this line and leaves the
		// piece marked modified.
		modified = false;
	}

	public static void write(File file, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	private static void writeImage(File file, Bitmap image) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/* Exports: each writes a file where a share target can read it and returns its Uri. */

	/** A file to share, named after the piece's title. */
	public static File shareFile(Context context, Score2 piece, String suffix) {
		File folder = new File(context.getCacheDir(), "share");
		folder.mkdirs();
		String title = piece.title == null || piece.title.isEmpty() ? "Untitled" : piece.title;
		// Characters other than ASCII letters, digits, underscore, space and hyphen become
		// underscores: "Op. 3/2" gives "Op_ 3_2". Pieces with the same title get the same file
		// name.
		return new File(folder, title.replaceAll("[^\\w -]", "_") + suffix);
	}

	public static Uri uriOf(Context context, File file) {
		// The authority is the package name plus .files and must match a declared FileProvider;
		// getUriForFile rejects files outside that provider's configured paths.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
	}

	/** The piece in the app's own format, as it is saved. */
	public Uri exportEcz(Score2 piece) {
		// piece.activity serves as the Context for both the file and the Uri.
		File file = shareFile(piece.activity, piece, ".ecz");
		try {
			write(file, piece.toJson().toString().getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return uriOf(piece.activity, file);
	}

	public Uri exportMusicXml(Score2 piece) {
		File file = shareFile(piece.activity, piece, ".musicxml");
		Document document = new Document(piece.toMusicXml(), new DocType("score-partwise",
				"-//Recordare//DTD MusicXML 3.0 Partwise//EN", "http://www.musicxml.org/dtds/partwise.dtd"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			new XMLOutputter(Format.getPrettyFormat()).output(document, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return uriOf(piece.activity, file);
	}

	/** One PNG per page. */
	public ArrayList<Uri> exportImages(Context context, float scale, Score2 piece, ArrayList<ScoreView> pages) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < pages.size(); i++) {
			// Pages are numbered from 1, so a piece titled Song gives Song-1.png, Song-2.png and
			// so on.
			File file = shareFile(context, piece, "-" + (i + 1) + ".png");
			try {
				writeImage(file, pageImage(pages.get(i), scale));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			uris.add(uriOf(context, file));
		}
		return uris;
	}

	/** The pages as one PDF. */
	public Uri exportPdf(Context context, float scale, Score2 piece, ArrayList<ScoreView> pages) {
		File file = shareFile(context, piece, ".pdf");
		// Every page gets the same frame, chosen by the piece's staff count and scaled the same
		// way as in pageImage.
		Point frame = ScoreView.frameSizes[piece.staffCount - 1];
		PdfDocument pdf = new PdfDocument();
		for (int i = 0; i < pages.size(); i++) {
			// Each page is finished before the next one starts, because PdfDocument allows only
			// one open page at a time.
			PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder((int) (frame.x * scale), (int) (frame.y * scale), i + 1).create());
			pages.get(i).innerView.drawPage(page.getCanvas(), scale, new Point(0, 0), false);
			pdf.finishPage(page);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			pdf.writeTo(out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			// Closed even when writing fails, which releases the document's resources.
			pdf.close();
		}
		return uriOf(context, file);
	}
}
