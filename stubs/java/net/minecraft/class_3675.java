package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game's keyboard input: keys by translation key ("key.keyboard.m") and by GLFW
 * code, both ways, for the letters, the digits and the keys the game stand-in can press.
 */
public final class class_3675 {
	private static final String PREFIX = "key.keyboard.";
	private static final Map<String, Integer> CODES = new HashMap<>(Map.of(
		"escape", GLFW.GLFW_KEY_ESCAPE, "enter", GLFW.GLFW_KEY_ENTER, "space", GLFW.GLFW_KEY_SPACE,
		"up", GLFW.GLFW_KEY_UP, "down", GLFW.GLFW_KEY_DOWN, "delete", GLFW.GLFW_KEY_DELETE,
		"backspace", GLFW.GLFW_KEY_BACKSPACE));

	static {
		for (char letter = 'a'; letter <= 'z'; letter++) {
			CODES.put(String.valueOf(letter), GLFW.GLFW_KEY_A + letter - 'a');
		}
		for (char digit = '0'; digit <= '9'; digit++) {
			CODES.put(String.valueOf(digit), GLFW.GLFW_KEY_0 + digit - '0');
		}
	}

	public enum Type {
		KEYSYM;

		public class_306 createFromCode(int code) {
			return CODES.entrySet().stream().filter(entry -> entry.getValue() == code).findFirst()
				.map(entry -> new class_306(PREFIX + entry.getKey(), code))
				.orElse(new class_306(PREFIX + "unknown", GLFW.GLFW_KEY_UNKNOWN));
		}
	}

	public static class_306 method_15981(String translationKey) {
		Integer code = translationKey.startsWith(PREFIX) ? CODES.get(translationKey.substring(PREFIX.length())) : null;
		return Type.KEYSYM.createFromCode(code == null ? GLFW.GLFW_KEY_UNKNOWN : code);
	}

	public static class_306 method_15985(class_11908 keyInput) {
		return Type.KEYSYM.createFromCode(keyInput.method_74228());
	}

	public record class_306(String method_1441, int method_1444) {
		public Type method_1442() {
			return Type.KEYSYM;
		}

		/** The key's name as a player reads it, such as "M" or "Escape". */
		public class_2561 getLocalizedText() {
			String name = this.method_1441.substring(PREFIX.length());
			return class_2561.method_43470(Character.toUpperCase(name.charAt(0)) + name.substring(1));
		}
	}
}
