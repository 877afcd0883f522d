/*
 * Plays generated WAV files and bundled MP3 and OGG resources through a real AudioPlaybackManager,
 * then checks its index, position, pause and playing state. Playback runs on its own, so most
 * checks poll the getters through await rather than asserting straight away. Each test builds its
 * tracks in the temporary folder with wav or fixture and calls play(list, startIndex) before any
 * navigation. After each test, stop ends whatever the test left playing.
 */
package com.example.musicplayer.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plays on the sound device stand-in (stubs/alsa/asoundrc), which appends the PCM it plays to audio-out.raw. */
class AudioPlaybackManagerTest {
	/**
	 * The format is 44.1 kHz, 16-bit, stereo, signed and little-endian, so a frame is 4 bytes and
	 * one second is 176,400 bytes. The buffer in wav writes little-endian shorts to match it.
	 */
	private static final AudioFormat FORMAT = new AudioFormat(44100.0F, 16, 2, true, false);

	@TempDir
	Path folder;

	/**
	 * JUnit builds a new test instance for each test method, so loop mode, shuffle and volume
	 * changed by one test do not carry into the next.
	 */
	private final AudioPlaybackManager playback = new AudioPlaybackManager();

	@AfterEach
	void stopPlayback() {
		this.playback.stop();
	}

	@Test
	void playsMp3AndOggThenAdvancesAtEachTrackEnd() throws Exception {
		// The bundled fixtures must be longer than 0.5 s for the position waits below to pass. The
		// short third track makes the run end soon after them.
		List<MusicTrack> tracks = List.of(fixture("tone.mp3"), fixture("tone.ogg"), wav("end", 0.2, (short) 1000));
		this.playback.play(tracks, 0);

		// For each of the first two tracks, this waits until it is current and has played past 0.5
		// s. The last wait expects the list to stop at index 2 rather than wrap, since loop mode
		// keeps its starting value.
		for (int index = 0; index < 2; index++) {
			int playing = index;
			await(() -> this.playback.getCurrentIndex() == playing && this.playback.getCurrentPositionMicros() > 500_000L);
		}
		await(() -> this.playback.getCurrentIndex() == 2 && !this.playback.isPlaying());
	}

	@Test
	void pauseHoldsThePositionUntilResumeAndStopClearsTheTrack() throws Exception {
		this.playback.play(List.of(wav("long", 6.0, (short) 1000)), 0);
		await(() -> this.playback.getCurrentPositionMicros() > 0L);

		this.playback.pause();
		assertTrue(this.playback.isPaused());
		// The first sleep lets the pause settle before the position is sampled. The second sleep
		// checks that one more second of wall time leaves the position unchanged.
		Thread.sleep(200L);
		long pausedAt = this.playback.getCurrentPositionMicros();
		Thread.sleep(1000L);
		assertEquals(pausedAt, this.playback.getCurrentPositionMicros());

		// On a paused manager, togglePause resumes playback, so the position must move past the
		// paused value.
		this.playback.togglePause();
		assertFalse(this.playback.isPaused());
		await(() -> this.playback.getCurrentPositionMicros() > pausedAt);

		this.playback.stop();
		assertFalse(this.playback.isPlaying());
		assertNull(this.playback.getCurrentTrack());
	}

	@Test
	void nextAndPreviousWrapUnderLoopAllAndPreviousRestartsAfterThreeSeconds() throws Exception {
		// Each track is 8 s of one constant sample, long enough that none ends during the
		// navigation steps.
		List<MusicTrack> tracks = List.of(wav("a", 8.0, (short) 1), wav("b", 8.0, (short) 2), wav("c", 8.0, (short) 3));
		this.playback.play(tracks, 2);
		// The test starts at the last index in the starting loop mode, and expects playNext there
		// to stop playback and clear the track instead of wrapping.
		this.playback.playNext();
		assertFalse(this.playback.isPlaying());
		assertNull(this.playback.getCurrentTrack());

		// One cycle from the starting mode gives ALL. Under ALL, next from index 2 wraps to 0 and
		// previous from 0 wraps to 2.
		this.playback.cycleLoopMode();
		assertEquals(LoopMode.ALL, this.playback.getLoopMode());
		this.playback.play(tracks, 2);
		this.playback.playNext();
		assertEquals(0, this.playback.getCurrentIndex());
		this.playback.playPrevious();
		assertEquals(2, this.playback.getCurrentIndex());
		this.playback.playPrevious();
		assertEquals(1, this.playback.getCurrentIndex());

		// Once track 1 is past 3.2 s, playPrevious restarts it instead of moving back. The index
		// stays 1 and the position drops below 3 s.
		await(() -> this.playback.getCurrentPositionMicros() > 3_200_000L);
		this.playback.playPrevious();
		assertEquals(1, this.playback.getCurrentIndex());
		assertTrue(this.playback.getCurrentPositionMicros() < 3_000_000L);
		// The sleep checks that the restarted track keeps playing before it is paused.
		Thread.sleep(700L);
		assertTrue(this.playback.isPlaying());
		this.playback.pause();
		assertTrue(this.playback.isPaused());
	}

	@Test
	void loopOneRepeatsTheTrackAndShuffleNeverRepeatsTheCurrentOne() throws Exception {
		// Each 0.3 s track ends several times within the 1.5 s sleep, so under ONE an index still
		// at 0 shows the track repeated.
		List<MusicTrack> tracks = List.of(wav("a", 0.3, (short) 1), wav("b", 0.3, (short) 2), wav("c", 0.3, (short) 3));
		this.playback.cycleLoopMode();
		this.playback.cycleLoopMode();
		assertEquals(LoopMode.ONE, this.playback.getLoopMode());
		this.playback.play(tracks, 0);
		Thread.sleep(1500L);
		assertEquals(0, this.playback.getCurrentIndex());
		await(this.playback::isPlaying);
		// Under ONE, an explicit playNext still moves on to the next index.
		this.playback.playNext();
		assertEquals(1, this.playback.getCurrentIndex());

		this.playback.setShuffleEnabled(true);
		// With shuffle on, eight alternating next and previous steps must each leave the index
		// that was current. Which of the other two tracks is chosen is not checked.
		for (int step = 0; step < 8; step++) {
			int before = this.playback.getCurrentIndex();
			if (step % 2 == 0) {
				this.playback.playNext();
			} else {
				this.playback.playPrevious();
			}
			assertNotEquals(before, this.playback.getCurrentIndex());
		}
	}

	@Test
	void volumeScalesAndClipsThePlayedSamples() throws Exception {
		// The path is relative to the working directory, not the temporary folder, so the file can
		// hold output from earlier runs. The test only looks for the pattern somewhere inside it.
		Path output = Path.of("audio-out.raw");
		// A request of 2000 is clamped to 1000 percent, a gain of ten.
		this.playback.setVolumePercent(2000);
		assertEquals(1000, this.playback.getVolumePercent());
		this.playback.play(List.of(wav("loud", 0.2, (short) 1234, (short) 4000, (short) -4000)), 0);
		await(() -> !this.playback.isPlaying());

		// At ten times, 1234 becomes 12340, 4000 becomes 40000 and clips to 32767, and -4000
		// becomes -40000 and clips to -32768. The three values cycle over both channels, so six
		// samples, 12 bytes, cover the cycle twice.
		ByteBuffer expected = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
		for (short sample : new short[] {12340, Short.MAX_VALUE, Short.MIN_VALUE, 12340, Short.MAX_VALUE, Short.MIN_VALUE}) {
			expected.putShort(sample);
		}
		// ISO-8859-1 maps each byte to exactly one char, so the byte pattern can be searched as a
		// substring of the file read the same way.
		String pattern = new String(expected.array(), StandardCharsets.ISO_8859_1);
		await(() -> Files.exists(output) && read(output).contains(pattern));
	}

	private MusicTrack wav(String name, double seconds, short... samples) throws IOException {
		// The cast truncates, so 0.2 s gives 8820 frames and 35,280 bytes. The samples repeat
		// across both channels until the buffer is full, and one sample gives a constant tone.
		int frames = (int) (seconds * FORMAT.getFrameRate());
		ByteBuffer pcm = ByteBuffer.allocate(frames * FORMAT.getFrameSize()).order(ByteOrder.LITTLE_ENDIAN);
		for (int index = 0; pcm.hasRemaining(); index++) {
			pcm.putShort(samples[index % samples.length]);
		}
		Path file = this.folder.resolve(name + ".wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), FORMAT, frames), AudioFileFormat.Type.WAVE, file.toFile());
		return new MusicTrack(file, name, name, file.getFileName().toString());
	}

	private MusicTrack fixture(String name) throws IOException {
		Path file = this.folder.resolve(name);
		// The resource is read from the classpath root and copied into the temporary folder,
		// overwriting any earlier copy.
		try (InputStream input = getClass().getResourceAsStream("/" + name)) {
			Files.copy(input, file, StandardCopyOption.REPLACE_EXISTING);
		}
		return new MusicTrack(file, name, name, name);
	}

	private static String read(Path file) {
		try {
			return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}

	/**
	 * Polls every 20 ms. If the condition is still false once 10 s have passed, it fails with the
	 * message below; a condition already true on the first check never waits.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10_000L;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, "condition not met within 10 s");
			Thread.sleep(20L);
		}
	}
}
