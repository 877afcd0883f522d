package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

/** Stand-in for Fabric API's key binding registry: it adds the binding to the game's bindings. */
public final class KeyBindingHelper {
	public static class_304 registerKeyBinding(class_304 binding) {
		class_304.BINDINGS.add(binding);
		class_304.method_1426();
		return binding;
	}
}
