package net.minecraft;

/** Stand-in for the game's mouse click event: GUI coordinates and the GLFW mouse button. */
public record class_11909(double comp_4798, double comp_4799, int method_74245) {
}
