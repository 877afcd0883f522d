/*
 * Builds the track list from the music folder. scan walks the folder and all subfolders and keeps
 * regular files whose names end in a supported extension. Each file becomes a MusicTrack whose
 * display name comes from the config, keyed by its slash-separated relative path and falling back
 * to the file name without its extension. The result is sorted by display name, ignoring case.
 */
package com.example.musicplayer.audio;

import com.example.musicplayer.config.MusicPlayerConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

public final class MusicLibrary {
	/**
	 * Matched against the lowercased file name, so ".MP3" counts as well.
	 */
	private static final Set<String> SUPPORTED_EXTENSIONS = Set.of(".mp3", ".ogg", ".wav");

	private final Path rootDirectory;
	private final MusicPlayerConfig config;

	public MusicLibrary(Path rootDirectory, MusicPlayerConfig config) {
		this.rootDirectory = rootDirectory;
		this.config = config;
	}

	public Path getRootDirectory() {
		return this.rootDirectory;
	}

	public List<MusicTrack> scan() throws IOException {
		if (Files.notExists(this.rootDirectory)) {
			Files.createDirectories(this.rootDirectory);
		}

		// The try block closes the directory walk stream.
		try (Stream<Path> stream = Files.walk(this.rootDirectory)) {
			return stream
				.filter(Files::isRegularFile)
				.filter(this::isSupported)
				.map(this::toTrack)
				.sorted(Comparator.comparing(MusicTrack::displayName, String.CASE_INSENSITIVE_ORDER))
				.toList();
		}
	}

	private boolean isSupported(Path path) {
		String fileName = path.getFileName().toString().toLowerCase(Locale.ROOT);
		return SUPPORTED_EXTENSIONS.stream().anyMatch(fileName::endsWith);
	}

	private MusicTrack toTrack(Path path) {
		Path relative = this.rootDirectory.relativize(path);
		String fileName = path.getFileName().toString();
		// Example: "Rock/Song.Name.mp3" gives the base name "Song.Name". A name like ".mp3" has
		// its dot at 0 and keeps the whole name.
		int extensionStart = fileName.lastIndexOf('.');
		String baseName = extensionStart > 0 ? fileName.substring(0, extensionStart) : fileName;
		// Backslashes become slashes, so the config lookup key is the same on every platform.
		String relativePath = relative.toString().replace('\\', '/');
		String displayName = this.config.getTrackDisplayName(relativePath, baseName);
		return new MusicTrack(path, baseName, displayName, relativePath);
	}
}
