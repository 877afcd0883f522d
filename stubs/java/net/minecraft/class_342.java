package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

/** Stand-in for the game's text field: a typed character is appended, Backspace deletes one, and each edit calls the listener. */
public class class_342 extends class_339 {
	private String text = "";
	private int maxLength = 32;
	private class_2561 placeholder = class_2561.method_43473();
	private Consumer<String> changedListener = value -> { };

	public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
		super(x, y, width, height, message);
	}

	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
	}

	public void method_47404(class_2561 placeholder) {
		this.placeholder = placeholder;
	}

	public void method_1863(Consumer<String> changedListener) {
		this.changedListener = changedListener;
	}

	public String method_1882() {
		return this.text;
	}

	/**
	 * Stored as given, not cut to the maximum length as in the game.
	 */
	public void method_1852(String text) {
		this.text = text;
		this.changedListener.accept(text);
	}

	@Override
	public String getLabel() {
		return this.text.isEmpty() ? this.placeholder.getString() : this.text;
	}

	@Override
	public boolean method_25400(class_11905 charInput) {
		if (this.text.length() < this.maxLength) {
			method_1852(this.text + Character.toString(charInput.codepoint()));
		}
		return true;
	}

	@Override
	public boolean method_25404(class_11908 keyInput) {
		if (keyInput.method_74228() != GLFW.GLFW_KEY_BACKSPACE) {
			return false;
		}
		if (!this.text.isEmpty()) {
			// Deletes the last character, not at the cursor as in the game.
			method_1852(this.text.substring(0, this.text.length() - 1));
		}
		return true;
	}
}
