package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's key binding: a press of its bound key counts one, and method_1436 takes
 * one counted press at a time.
 */
public class class_304 {
	/** The game's bindings, saved in options.txt. */
	public static final List<class_304> BINDINGS = new ArrayList<>();
	private static final Map<Integer, class_304> BY_CODE = new HashMap<>();

	private final String translationKey;
	private class_3675.class_306 boundKey;
	private int timesPressed;

	public class_304(String translationKey, class_3675.Type type, int code, class_11900 category) {
		this.translationKey = translationKey;
		this.boundKey = type.createFromCode(code);
	}

	/** Called by the game when a key is pressed with no screen open. */
	public static void onKeyPressed(class_3675.class_306 key) {
		class_304 binding = BY_CODE.get(key.method_1444());
		if (binding != null) {
			binding.timesPressed++;
		}
	}

	public static void method_1426() {
		BY_CODE.clear();
		for (class_304 binding : BINDINGS) {
			BY_CODE.put(binding.boundKey.method_1444(), binding);
		}
	}

	public boolean method_1436() {
		if (this.timesPressed == 0) {
			return false;
		}
		this.timesPressed--;
		return true;
	}

	public void method_1422(class_3675.class_306 key) {
		this.boundKey = key;
	}

	public class_2561 method_16007() {
		return this.boundKey.getLocalizedText();
	}

	/** The line options.txt holds for this binding. */
	public String toOptionLine() {
		return "key_" + this.translationKey + ":" + this.boundKey.method_1441();
	}

	public record class_11900(class_2960 id) {
		public static class_11900 method_74698(class_2960 id) {
			return new class_11900(id);
		}
	}
}
