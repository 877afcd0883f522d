/*
 * Three repeat modes, each carrying a translation key for its label; next cycles NONE to ALL to
 * ONE and back to NONE.
 */
package com.example.musicplayer.audio;

public enum LoopMode {
	NONE("text.music-player.loop.none"),
	ALL("text.music-player.loop.all"),
	ONE("text.music-player.loop.one");

	private final String translationKey;

	LoopMode(String translationKey) {
		this.translationKey = translationKey;
	}

	public String getTranslationKey() {
		return this.translationKey;
	}

	public LoopMode next() {
		return switch (this) {
			case NONE -> ALL;
			case ALL -> ONE;
			case ONE -> NONE;
		};
	}
}
