/*
 * Maps three file formats to integer codes and back.
 */
package com.fensanex.NotationPad.data;

public enum FileFormat {
	NEW(1),JSON(2),XML(3);

	private int code=0;
	FileFormat(int code){this.code=code;}
	public static FileFormat fromCode(int code) {
		switch(code) {
			case 1: return NEW;
			case 2: return JSON;
			case 3: return XML;
		}
		// Codes other than 1 to 3 yield null.
		return null;
	}

	public int getCode(){
		return code;
	}
}
