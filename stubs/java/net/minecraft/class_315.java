package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;

/** Stand-in for the game's options: method_1640 writes options.txt in the game directory with each key binding and its key. */
public final class class_315 {
	public void method_1640() {
		try {
			Files.write(FabricLoader.getInstance().getGameDir().resolve("options.txt"),
				class_304.BINDINGS.stream().map(class_304::toOptionLine).toList());
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
}
