/*
 * Checks that MusicPlayerConfig writes its values to its properties file. A second instance reads
 * them after load, and load replaces values held in memory with what the file now holds.
 */
package com.example.musicplayer.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MusicPlayerConfigTest {
	@TempDir
	Path folder;

	@Test
	void aliasIsSavedAndABlankOrBaseNameAliasRemovesIt() throws IOException {
		Path file = this.folder.resolve("music-player.properties");
		MusicPlayerConfig config = new MusicPlayerConfig(file);

		// The alias is trimmed, so "  Tune " is saved and read back as "Tune".
		config.setTrackDisplayName("rock/song.ogg", "song", "  Tune ");
		MusicPlayerConfig reloaded = new MusicPlayerConfig(file);
		reloaded.load();
		assertEquals("Tune", reloaded.getTrackDisplayName("rock/song.ogg", "song"));

		// A blank alias removes the entry, so no "alias." key is left in the file and the lookup
		// falls back to the base name.
		config.setTrackDisplayName("rock/song.ogg", "song", " ");
		assertFalse(Files.readString(file).contains("alias."));
		assertEquals("song", config.getTrackDisplayName("rock/song.ogg", "song"));

		config.setTrackDisplayName("rock/song.ogg", "song", "Tune");
		// An alias equal to the base name is also removed, not stored.
		config.setTrackDisplayName("rock/song.ogg", "song", "song");
		assertFalse(Files.readString(file).contains("alias."));
	}

	@Test
	void reloadDropsKeysGoneFromTheFile() throws IOException {
		Path file = this.folder.resolve("music-player.properties");
		MusicPlayerConfig config = new MusicPlayerConfig(file);
		config.setOpenMenuKeyTranslationKey("key.keyboard.k");
		config.setTrackDisplayName("song.mp3", "song", "Tune");

		// The file is overwritten with only an alias line. After load, the menu key set earlier
		// falls back to its default "key.keyboard.m", because the file no longer names it.
		Files.writeString(file, "alias.song.mp3=Other\n");
		config.load();

		assertEquals("Other", config.getTrackDisplayName("song.mp3", "song"));
		assertEquals("key.keyboard.m", config.getOpenMenuKeyTranslationKey());
	}
}
