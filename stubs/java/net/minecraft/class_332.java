package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's draw context: it records each text drawn, as "text X Y STRING"; fills and borders draw nothing. */
public final class class_332 {
	public final List<String> texts = new ArrayList<>();

	public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
		String string = text.getString();
		this.texts.add("text " + (centerX - renderer.getWidth(string) / 2) + " " + y + " " + string);
	}

	public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
		this.texts.add("text " + x + " " + y + " " + text.getString());
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
	}

	public void method_73198(int x, int y, int width, int height, int color) {
	}
}
