package net.minecraft;

/** Stand-in for the game's typed-character event. */
public record class_11905(int codepoint) {
}
