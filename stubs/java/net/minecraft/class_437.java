package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game's screen: its title, text renderer, size and widgets. A click goes to the
 * widget under it, which takes the focus; keys and typed characters go to the focused widget, and
 * Escape closes the screen. Widgets draw nothing: the game stand-in lists them itself.
 */
public abstract class class_437 {
	protected final class_2561 field_22785;
	protected final class_327 field_22793 = new class_327();
	protected int field_22789;
	protected int field_22790;
	private final List<class_339> children = new ArrayList<>();
	private class_310 client;
	private class_339 focused;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	public final void init(class_310 client, int width, int height) {
		this.client = client;
		this.field_22789 = width;
		this.field_22790 = height;
		this.children.clear();
		this.focused = null;
		method_25426();
	}

	protected void method_25426() {
	}

	public List<class_339> children() {
		return this.children;
	}

	protected <T extends class_339> T method_37063(T widget) {
		this.children.add(widget);
		return widget;
	}

	protected void method_48265(class_339 widget) {
		this.focused = widget;
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
	}

	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
	}

	public class_339 method_25399() {
		return this.focused;
	}

	public boolean method_25402(class_11909 click, boolean doubleClick) {
		for (class_339 widget : this.children) {
			if (widget.method_25402(click, doubleClick)) {
				this.focused = widget;
				return true;
			}
		}
		return false;
	}

	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		return false;
	}

	public boolean method_25404(class_11908 keyInput) {
		if (keyInput.method_74228() == GLFW.GLFW_KEY_ESCAPE) {
			this.client.method_1507(null);
			return true;
		}
		return this.focused != null && this.focused.method_25404(keyInput);
	}

	public boolean method_25400(class_11905 charInput) {
		return this.focused != null && this.focused.method_25400(charInput);
	}

	public boolean method_25421() {
		return true;
	}
}
