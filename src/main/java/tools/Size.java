/*
 * Holds the screen width and height in static fields, 0 until the setters run.
 */
package tools;

/**
 * The screen size in pixels, set by the splash screen for the other scan screens to read.
 */
public class Size {
	private static int width;
	private static int height;

	public static void setWidth(int _width) {
		width = _width;
	}

	public static void setHeight(int _height) {
		height = _height;
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}
}
