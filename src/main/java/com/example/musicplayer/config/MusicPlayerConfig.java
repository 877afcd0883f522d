/*
 * Stores the user's settings in a Properties map that is backed by one file: the key that opens
 * the menu, and per-track display-name aliases stored under "alias." plus the track's relative
 * path. load replaces the in-memory map with the file's contents. Each setter writes the change
 * straight to disk through save. Every method is synchronized on the instance, so reads, edits and
 * writes never interleave.
 */
package com.example.musicplayer.config;

import com.example.musicplayer.MusicPlayerClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class MusicPlayerConfig {
    private static final String OPEN_MENU_KEY_PROPERTY = "openMenuKey";
    private static final String ALIAS_PREFIX = "alias.";
    private static final String DEFAULT_OPEN_MENU_KEY = "key.keyboard.m";

    private final Path path;
    private final Properties properties = new Properties();

    public MusicPlayerConfig(Path path) {
        this.path = path;
    }

    /**
     * Clears the map first, so a missing file leaves only the built-in defaults. A read failure is
     * logged instead of thrown, and getters fall back to their defaults for any key that was not
     * loaded.
     */
    public synchronized void load() {
        properties.clear();
        if (Files.notExists(this.path)) {
            return;
        }

        try (InputStream inputStream = Files.newInputStream(this.path)) {
            properties.load(inputStream);
        } catch (IOException exception) {
            MusicPlayerClient.LOGGER.error("Failed to load music player config from {}", this.path, exception);
        }
    }

    /**
     * Creates the parent directories first, so the first save works before the folder exists.
     * Write failures are logged and not rethrown.
     */
    public synchronized void save() {
        try {
            Files.createDirectories(this.path.getParent());
            try (OutputStream outputStream = Files.newOutputStream(this.path)) {
                properties.store(outputStream, "Music Player configuration");
            }
        } catch (IOException exception) {
            MusicPlayerClient.LOGGER.error("Failed to save music player config to {}", this.path, exception);
        }
    }

    public synchronized String getOpenMenuKeyTranslationKey() {
        return properties.getProperty(OPEN_MENU_KEY_PROPERTY, DEFAULT_OPEN_MENU_KEY);
    }

    public synchronized void setOpenMenuKeyTranslationKey(String translationKey) {
        properties.setProperty(OPEN_MENU_KEY_PROPERTY, translationKey);
        save();
    }

    /**
     * A missing alias or a whitespace-only alias both yield fallbackName. For example, a stored
     * value of "  " returns the fallback.
     */
    public synchronized String getTrackDisplayName(String relativePath, String fallbackName) {
        String stored = properties.getProperty(aliasKey(relativePath));
        return stored == null || stored.isBlank() ? fallbackName : stored;
    }

    /**
     * The chosen name is trimmed. If it is empty or equals fallbackName, the alias is removed, so
     * the file keeps only real overrides. For example, " Song " with fallback "Song" trims to
     * "Song", matches the fallback, and deletes the entry.
     */
    public synchronized void setTrackDisplayName(String relativePath, String fallbackName, String chosenName) {
        String normalized = chosenName == null ? "" : chosenName.trim();
        if (normalized.isEmpty() || normalized.equals(fallbackName)) {
            properties.remove(aliasKey(relativePath));
        } else {
            properties.setProperty(aliasKey(relativePath), normalized);
        }
        save();
    }

    private static String aliasKey(String relativePath) {
        return ALIAS_PREFIX + relativePath;
    }
}
