package net.minecraft;

/** Stand-in for the game's clickable widget: position, size, label and active flag; an inactive widget ignores clicks. */
public abstract class class_339 {
	public final int x;
	public final int y;
	public final int width;
	public final int height;
	public boolean field_22763 = true;
	private class_2561 message;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public void method_25355(class_2561 message) {
		this.message = message;
	}

	/** The label the game stand-in shows for this widget. */
	public String getLabel() {
		return this.message.getString();
	}

	public boolean method_25402(class_11909 click, boolean doubleClick) {
		double mouseX = click.comp_4798();
		double mouseY = click.comp_4799();
		if (!this.field_22763 || mouseX < this.x || mouseY < this.y || mouseX >= this.x + this.width || mouseY >= this.y + this.height) {
			return false;
		}
		onClick(mouseX);
		return true;
	}

	protected void onClick(double mouseX) {
	}

	public boolean method_25404(class_11908 keyInput) {
		return false;
	}

	public boolean method_25400(class_11905 charInput) {
		return false;
	}
}
