package net.minecraft;

/** Stand-in for the game's text renderer: every character is 6 units wide. */
public final class class_327 {
	public int getWidth(String text) {
		return text.length() * 6;
	}

	public String method_27523(String text, int width) {
		return text.substring(0, Math.min(text.length(), Math.max(0, width / 6)));
	}
}
