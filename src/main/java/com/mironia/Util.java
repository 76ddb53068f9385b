package com.mironia;

/**
 * State shared by the whole editor. EditorActivity sets editorActivity and dimension first thing
 * in onCreate, because several classes read the display density from it when they load.
 */
public class Util {
	public static EditorActivity editorActivity;
	public static GifView gifView; // set by the GifView constructor
	public static float dimension; // the smaller screen side, in pixels
	public static GifDecoder gifDecoder; // the background GIF, null for none
	public static boolean saved = false; // set by FileManager.save
	public static int delay = 50; // milliseconds per frame, for playing and exporting
}
