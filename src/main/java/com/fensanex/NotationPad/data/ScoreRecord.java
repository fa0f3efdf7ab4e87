/*
 * Score metadata passed between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order: two dates as longs, three
 * strings, then width and height. Null dates and strings are written as sentinels and turned back
 * into null on read.
 */
package com.fensanex.NotationPad.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ScoreRecord implements Parcelable {
	
	public Date created;
	public Date modified;
	public String title;
	public String author;
	public String comment;
	public int width;
	public int height;
	public String fileName;
	public int measureCount;
	public int partCount;
	
	/**
	 * Shifts each char down by a level that starts at 1 and rises by one every 100 chars: indexes
	 * 0 to 99 lose 1, and 100 to 199 lose 2.
	 */
	public static String unshiftChars(String str) {
		int shiftlevel	= 0;
		char[] strarr	= str.toCharArray();
		
        for (int i = 0; i < strarr.length; i++) {
	        if (i % 100 == 0)
        		shiftlevel++;
	        
	        int c = Integer.valueOf(strarr[i]) - shiftlevel;
	        strarr[i] = (char) c;
        }

        return String.valueOf(strarr);
	}
	
	public ScoreRecord() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// -1 marks a null date, so a date at exactly -1 ms would come back as null.
		if(created==null)dest.writeLong(-1);
		else dest.writeLong(created.getTime());
		if(modified==null)dest.writeLong(-1);
		else dest.writeLong(modified.getTime());
		if(title==null)dest.writeString("");
		else dest.writeString(title);
		if(author==null)dest.writeString("");
		else dest.writeString(author);
		if(comment==null)dest.writeString("");
		else dest.writeString(comment);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public static final Parcelable.Creator<ScoreRecord> CREATOR =
			new Parcelable.Creator<ScoreRecord>() {
		@Override
		public ScoreRecord createFromParcel(Parcel in) {
			return createRecord(in);
		}

		@Override
		public ScoreRecord[] newArray(int size) {
			return createRecordArray(size);
		}

		public ScoreRecord createRecord(Parcel in) {return new ScoreRecord(in);}
		public ScoreRecord[] createRecordArray(int size) {return new ScoreRecord[size];}
	};
	
	private ScoreRecord(Parcel in) {
		long l=in.readLong();
		if(l==-1)created=null;
		else created=new Date(l);
		
		l=in.readLong();
		if(l==-1)modified=null;
		else modified=new Date(l);
		
		String s=in.readString();
		// An empty string reads back as null, so an empty title cannot be told apart from a
		// missing one.
		if(s.equals(""))title=null;
		else title=s;
		
		s=in.readString();
		if(s.equals(""))author=null;
		else author=s;
		
		s=in.readString();
		if(s.equals(""))comment=null;
		else comment=s;
		
		width=in.readInt();
		height=in.readInt();
	}
}
