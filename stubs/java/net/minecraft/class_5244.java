package net.minecraft;

/** Stand-in for the game's common screen texts. */
public final class class_5244 {
	public static final class_2561 field_39003 = class_2561.method_43473();
}
