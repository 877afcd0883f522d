package net.minecraft;

import java.io.File;

/** Stand-in for the game's OS helper: opening a file prints the path it was asked to open. */
public final class class_156 {
	private static final OperatingSystem OPERATING_SYSTEM = new OperatingSystem();

	public static OperatingSystem method_668() {
		return OPERATING_SYSTEM;
	}

	public static final class OperatingSystem {
		public void method_672(File file) {
			System.out.println("Opening " + file.getAbsolutePath());
		}
	}
}
