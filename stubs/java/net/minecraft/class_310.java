package net.minecraft;

/** Stand-in for the game's client: one instance, its options, its window size in GUI units and the open screen. */
public final class class_310 {
	private static class_310 instance;

	public final class_315 field_1690 = new class_315();
	public final int width;
	public final int height;
	public class_437 screen;

	public class_310(int width, int height) {
		this.width = width;
		this.height = height;
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	public void method_1507(class_437 screen) {
		this.screen = screen;
		if (screen != null) {
			screen.init(this, this.width, this.height);
		}
	}
}
