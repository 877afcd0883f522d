/*
 * One scanned audio file: its path, bare name, shown label and relative path.
 */
package com.example.musicplayer.audio;

import java.nio.file.Path;

public record MusicTrack(Path path, String baseName, String displayName, String relativePath) {
}
