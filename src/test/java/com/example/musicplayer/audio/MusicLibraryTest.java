/*
 * Checks MusicLibrary.scan against a temporary folder: which files count as music, how the result
 * is ordered, how a saved alias changes a display name, and that a missing folder gets created.
 */
package com.example.musicplayer.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.musicplayer.config.MusicPlayerConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MusicLibraryTest {
	@TempDir
	Path root;

	@Test
	void scanFindsMusicInSubfoldersByExtensionSortedByDisplayNameIgnoringCase() throws IOException {
		Files.createDirectories(this.root.resolve("rock/live"));
		// The files are empty, so only the extension decides. It is matched ignoring case, so .OGG
		// and .Wav count, while notes.txt and cover.mp3.jpg do not.
		for (String name : List.of("b.mp3", "rock/A.OGG", "rock/live/c.Wav", "rock/live/z.wav", "notes.txt", "cover.mp3.jpg")) {
			Files.writeString(this.root.resolve(name), "");
		}
		MusicPlayerConfig config = new MusicPlayerConfig(this.root.resolve("music-player.properties"));
		config.setTrackDisplayName("rock/live/z.wav", "z", "Alpha");

		List<MusicTrack> tracks = new MusicLibrary(this.root, config).scan();

		// Tracks sort by display name ignoring case, so "A" comes before "Alpha" and "Alpha"
		// before "b". The alias moves z.wav from last to second, and relative paths use forward
		// slashes.
		assertEquals(List.of("A", "Alpha", "b", "c"), tracks.stream().map(MusicTrack::displayName).toList());
		assertEquals(List.of("rock/A.OGG", "rock/live/z.wav", "b.mp3", "rock/live/c.Wav"), tracks.stream().map(MusicTrack::relativePath).toList());
		// The alias changes only the display name; baseName stays the file name without its
		// extension.
		assertEquals("z", tracks.get(1).baseName());
	}

	@Test
	void scanOfAMissingFolderCreatesItAndFindsNothing() throws IOException {
		Path missing = this.root.resolve("musicplayer");

		assertEquals(List.of(), new MusicLibrary(missing, new MusicPlayerConfig(missing.resolve("music-player.properties"))).scan());
		assertTrue(Files.isDirectory(missing));
	}
}
