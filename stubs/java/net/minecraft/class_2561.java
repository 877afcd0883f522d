package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's text: a literal, or a translation key looked up in the loaded language
 * files with "%s" filled from its arguments. An unknown key shows as itself. Formatting is not kept,
 * since the draw context stand-in records plain strings.
 */
public final class class_2561 {
	/** Filled by the game stand-in from each mod's assets/MODID/lang/en_us.json. */
	public static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();

	private final String literal;
	private final String key;
	private final Object[] args;

	private class_2561(String literal, String key, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.args = args;
	}

	public static class_2561 method_43471(String key) {
		return new class_2561(null, key, new Object[0]);
	}

	public static class_2561 method_43469(String key, Object... args) {
		return new class_2561(null, key, args);
	}

	public static class_2561 method_43470(String literal) {
		return new class_2561(literal, null, null);
	}

	public static class_2561 method_43473() {
		return method_43470("");
	}

	public class_2561 method_27661() {
		return new class_2561(this.literal, this.key, this.args);
	}

	public class_2561 method_27692(class_124 formatting) {
		return this;
	}

	public String getString() {
		if (this.key == null) {
			return this.literal;
		}

		Object[] strings = new Object[this.args.length];
		for (int index = 0; index < strings.length; index++) {
			strings[index] = this.args[index] instanceof class_2561 text ? text.getString() : String.valueOf(this.args[index]);
		}
		return String.format(TRANSLATIONS.getOrDefault(this.key, this.key), strings);
	}
}
