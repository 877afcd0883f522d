package net.minecraft;

/** Stand-in for the game's key event: the GLFW key code. */
public record class_11908(int method_74228) {
}
