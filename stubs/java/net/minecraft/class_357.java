package net.minecraft;

/**
 * Stand-in for the game's slider: a click sets the value (0 to 1) from where it lands, the 8 units
 * wide knob centred on it, then applies it and updates the label.
 */
public abstract class class_357 extends class_339 {
	protected double field_22753;

	protected class_357(int x, int y, int width, int height, class_2561 message, double value) {
		super(x, y, width, height, message);
		this.field_22753 = value;
	}

	@Override
	protected void onClick(double mouseX) {
		this.field_22753 = Math.max(0.0D, Math.min(1.0D, (mouseX - (this.x + 4)) / (this.width - 8)));
		method_25344();
		method_25346();
	}

	protected abstract void method_25346();

	protected abstract void method_25344();
}
