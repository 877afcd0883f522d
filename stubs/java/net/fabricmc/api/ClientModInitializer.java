package net.fabricmc.api;

/** Stand-in for Fabric Loader's client entrypoint: the game calls it once for each class listed in fabric.mod.json. */
public interface ClientModInitializer {
	void onInitializeClient();
}
