package net.minecraft;

/** Stand-in for the game's text formatting colours used by the mod; the draw context stand-in records no colour. */
public enum class_124 {
	field_1063,
	field_1065,
	field_1075,
	field_1080
}
