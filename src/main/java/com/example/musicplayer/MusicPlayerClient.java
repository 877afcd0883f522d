/*
 * Sets up the mod on the client side. The music folder, its config, the track library and the
 * playback manager are held in static fields. onInitializeClient creates the folder, loads the
 * config, registers the open-menu key using the key stored in the config, and hooks a per-tick
 * handler that opens MusicPlayerScreen. setOpenScreenKey rebinds the key later and writes the
 * choice back to the config, so the next launch restores it.
 */
package com.example.musicplayer;

import com.example.musicplayer.audio.AudioPlaybackManager;
import com.example.musicplayer.audio.MusicLibrary;
import com.example.musicplayer.config.MusicPlayerConfig;
import com.example.musicplayer.screen.MusicPlayerScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MusicPlayerClient implements ClientModInitializer {
	public static final String MOD_ID = "music-player";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	public static final Path MUSIC_DIRECTORY = FabricLoader.getInstance().getGameDir().resolve("musicplayer");
	/**
	 * Static fields initialize in source order, so MUSIC_DIRECTORY must stay above CONFIG and
	 * LIBRARY, which both read it.
	 */
	public static final MusicPlayerConfig CONFIG = new MusicPlayerConfig(MUSIC_DIRECTORY.resolve("music-player.properties"));
	public static final MusicLibrary LIBRARY = new MusicLibrary(MUSIC_DIRECTORY, CONFIG);
	public static final AudioPlaybackManager PLAYBACK = new AudioPlaybackManager();

	private static final class_304.class_11900 KEY_CATEGORY = class_304.class_11900.method_74698(class_2960.method_60655(MOD_ID, "general"));
	private static class_304 openScreenKeyBinding;

	@Override
	public void onInitializeClient() {
		// The folder must exist before CONFIG.load, because the properties file lives inside it.
		ensureMusicDirectory();

		CONFIG.load();
		// Resolves the key name saved by setOpenScreenKey, so a rebinding survives restarts.
		class_3675.class_306 savedKey = class_3675.method_15981(CONFIG.getOpenMenuKeyTranslationKey());
		openScreenKeyBinding = KeyBindingHelper.registerKeyBinding(new class_304(
			"key.music-player.open_menu",
			savedKey.method_1442(),
			savedKey.method_1444(),
			KEY_CATEGORY
		));

		ClientTickEvents.END_CLIENT_TICK.register(this::handleClientTick);
		LOGGER.info("Music Player client initialized. Music folder: {}", MUSIC_DIRECTORY);
	}

	private void handleClientTick(class_310 client) {
		// Each true result opens a new screen, and looping until it returns false leaves nothing
		// pending for the next tick.
		while (openScreenKeyBinding.method_1436()) {
			client.method_1507(new MusicPlayerScreen());
		}
	}

	private static void ensureMusicDirectory() {
		try {
			Files.createDirectories(MUSIC_DIRECTORY);
		} catch (IOException exception) {
			throw new IllegalStateException("Failed to create music directory " + MUSIC_DIRECTORY, exception);
		}
	}

	public static class_304 getOpenScreenKeyBinding() {
		return openScreenKeyBinding;
	}

	public static void setOpenScreenKey(class_3675.class_306 key) {
		// A call made before onInitializeClient has registered the binding is dropped, and nothing
		// is saved.
		if (openScreenKeyBinding == null) {
			return;
		}

		openScreenKeyBinding.method_1422(key);
		class_304.method_1426();
		CONFIG.setOpenMenuKeyTranslationKey(key.method_1441());

		class_310 client = class_310.method_1551();
		// With no client instance, the binding and config are still updated and only the final
		// call is skipped.
		if (client != null) {
			client.field_1690.method_1640();
		}
	}
}
