/*
 * Maps a note index from 0 to 6 to its letter and its color through two parallel arrays, and the
 * public constants C to B name those indexes. An index outside 0 to 6 makes either lookup throw
 * ArrayIndexOutOfBoundsException.
 */
package com.lorvavo.kidsmusicpiano.object;

import android.graphics.Color;

/**
 * Notes express a pitch. Each note has a letter and a color.
 */
public class MusicalNote {
	private static final String[] noteChars = {
			"C", "D", "E", "F", "G", "A", "B"
	};
	private static final int[] noteColors = {
	    Color.parseColor("#ff0000"),
	    Color.parseColor("#ff9600"),
	    Color.parseColor("#fffc00"),
        Color.parseColor("#00ff00"),
        Color.parseColor("#00ffea"),
        Color.parseColor("#0000ff"),
        Color.parseColor("#ff00fc")
	};
	
	public static int C = 0;
	public static int D = 1;
	public static int E = 2;
	public static int F = 3;
	public static int G = 4;
	public static int A = 5;
	public static int B = 6;
	
	public static String getNoteString(int id) {
		return noteChars[id];
	}

	public static int getNoteColor(int id) {
	    return noteColors[id];
	}
}
