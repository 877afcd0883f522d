/*
 * Plays a playlist one track at a time on a daemon thread. That thread decodes each file to 16-bit
 * signed little-endian PCM, scales the samples by the volume and writes them to a SourceDataLine.
 * Control calls come from other threads and share state through volatile fields. Playlist and
 * index changes go under stateLock, while pauseLock wakes a paused playback thread. Every track
 * start first stops the old thread, waiting at most 500 ms, and then spawns a new one. When a
 * track ends by itself, its own thread picks the next index and starts it.
 */
package com.example.musicplayer.audio;

import com.example.musicplayer.MusicPlayerClient;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class AudioPlaybackManager {
	private final Object stateLock = new Object();
	private final Object pauseLock = new Object();
	private final Random random = new Random();

	private volatile Thread playbackThread;
	private volatile SourceDataLine activeLine;
	private volatile boolean stopRequested;
	private volatile boolean paused;
	private volatile boolean playing;
	private volatile boolean shuffleEnabled;
	private volatile double volumeMultiplier = 1.0D;
	private volatile long currentPositionMicros;
	/**
	 * A value of -1 means the length is unknown, either before decoding or when the stream reports
	 * no frame count.
	 */
	private volatile long currentLengthMicros = -1L;
	private volatile LoopMode loopMode = LoopMode.NONE;
	private volatile MusicTrack currentTrack;
	/**
	 * A value of -1 means no track is selected.
	 */
	private volatile int currentIndex = -1;
	/**
	 * This list is replaced as a whole and never mutated; it is read and written under stateLock.
	 */
	private List<MusicTrack> playlist = List.of();

	public void play(List<MusicTrack> tracks, int startIndex) {
		// The list is copied so that later edits by the caller cannot change the playlist. An
		// empty list or an out-of-range start index leaves current playback untouched.
		List<MusicTrack> snapshot = List.copyOf(tracks);
		if (snapshot.isEmpty() || startIndex < 0 || startIndex >= snapshot.size()) {
			return;
		}

		synchronized (this.stateLock) {
			this.playlist = snapshot;
		}

		startTrack(startIndex, 0L);
	}

	public void pause() {
		if (!this.playing) {
			return;
		}

		// Stopping the line halts output right away, and the playback thread then blocks in
		// waitIfPaused on its next loop pass.
		this.paused = true;
		SourceDataLine line = this.activeLine;
		if (line != null) {
			line.stop();
		}
	}

	public void resume() {
		if (!this.paused) {
			return;
		}

		this.paused = false;
		SourceDataLine line = this.activeLine;
		if (line != null) {
			line.start();
		}

		// The notify wakes waitIfPaused at once instead of after its 100 ms timeout.
		synchronized (this.pauseLock) {
			this.pauseLock.notifyAll();
		}
	}

	public void togglePause() {
		if (this.paused) {
			resume();
		} else {
			pause();
		}
	}

	public void stop() {
		// Passing false also clears the track selection, so getCurrentTrack returns null
		// afterwards.
		requestStop(false);
		synchronized (this.stateLock) {
			this.playing = false;
			this.paused = false;
			this.currentPositionMicros = 0L;
		}
	}

	public void playNext() {
		Integer nextIndex;
		synchronized (this.stateLock) {
			// Passing false keeps LoopMode.ONE from trapping a manual skip on the same track. A
			// null result, meaning the end of the list without ALL, stops playback.
			nextIndex = getNextIndex(false);
		}

		if (nextIndex != null) {
			startTrack(nextIndex, 0L);
		} else {
			stop();
		}
	}

	public void playPrevious() {
		long position = this.currentPositionMicros;
		// More than three seconds in: restart the current track instead of going back. The index is
		// read under the lock and the track started outside it, as below.
		int restartIndex;
		synchronized (this.stateLock) {
			restartIndex = this.currentIndex;
		}
		if (restartIndex >= 0 && position > 3_000_000L) {
			startTrack(restartIndex, 0L);
			return;
		}

		Integer previousIndex;
		synchronized (this.stateLock) {
			if (this.playlist.isEmpty()) {
				return;
			}

			// Example for the branches below: with 4 tracks at index 0, ALL goes to index 3 and
			// NONE restarts index 0. With shuffle on, any other track is picked at random.
			if (this.shuffleEnabled && this.playlist.size() > 1) {
				previousIndex = randomIndexExcluding(this.currentIndex);
			} else if (this.currentIndex <= 0) {
				previousIndex = this.loopMode == LoopMode.ALL ? this.playlist.size() - 1 : 0;
			} else {
				previousIndex = this.currentIndex - 1;
			}
		}

		startTrack(previousIndex, 0L);
	}

	public void setVolumePercent(int volumePercent) {
		// For example, 250 gives a multiplier of 2.5, and 1500 is clamped to 1000, giving 10.0.
		int clamped = Math.max(0, Math.min(1000, volumePercent));
		this.volumeMultiplier = clamped / 100.0D;
	}

	public int getVolumePercent() {
		return (int) Math.round(this.volumeMultiplier * 100.0D);
	}

	public void setShuffleEnabled(boolean shuffleEnabled) {
		this.shuffleEnabled = shuffleEnabled;
	}

	public boolean isShuffleEnabled() {
		return this.shuffleEnabled;
	}

	public void cycleLoopMode() {
		this.loopMode = this.loopMode.next();
	}

	public LoopMode getLoopMode() {
		return this.loopMode;
	}

	public boolean isPlaying() {
		return this.playing;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public MusicTrack getCurrentTrack() {
		return this.currentTrack;
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public long getCurrentPositionMicros() {
		return this.currentPositionMicros;
	}

	public long getCurrentLengthMicros() {
		return this.currentLengthMicros;
	}

	public boolean isCurrentTrack(MusicTrack track) {
		MusicTrack current = this.currentTrack;
		// Tracks are compared by path, so a new record for the same file still matches.
		return current != null && current.path().equals(track.path());
	}

	private void startTrack(int index, long positionMicros) {
		List<MusicTrack> snapshot;
		synchronized (this.stateLock) {
			snapshot = this.playlist;
		}

		if (snapshot.isEmpty() || index < 0 || index >= snapshot.size()) {
			return;
		}

		// Passing true keeps the selection, and stopRequested is cleared only after the old thread
		// has been asked to stop.
		requestStop(true);
		MusicTrack track = snapshot.get(index);
		// State is set before the thread starts, so the getters show the new track at once; the
		// length stays -1 until decoding fills it in.
		synchronized (this.stateLock) {
			this.stopRequested = false;
			this.paused = false;
			this.playing = true;
			this.currentTrack = track;
			this.currentIndex = index;
			this.currentPositionMicros = positionMicros;
			this.currentLengthMicros = -1L;
		}

		Thread thread = Thread.ofPlatform().daemon().name("music-player-audio")
			.unstarted(() -> playbackLoop(track, index, positionMicros));
		this.playbackThread = thread;
		thread.start();
	}

	private void playbackLoop(MusicTrack track, int index, long startPositionMicros) {
		boolean finishedNaturally = false;

		try (DecodedAudio decodedAudio = decode(track.path())) {
			this.currentLengthMicros = decodedAudio.lengthMicros();

			DataLine.Info info = new DataLine.Info(SourceDataLine.class, decodedAudio.format());
			SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
			this.activeLine = line;
			line.open(decodedAudio.format());
			line.start();

			int bufferSize = 16 * 1024;
			int frameSize = Math.max(decodedAudio.format().getFrameSize(), 1);
			// Seeking works by skipping decoded bytes. The position count starts from the bytes
			// actually skipped, rounded down to a whole frame.
			long bytesToSkip = microsToBytes(startPositionMicros, decodedAudio.format());
			long bytesSkipped = skipFully(decodedAudio.stream(), bytesToSkip);

			byte[] buffer = new byte[bufferSize];
			long bytesRead = bytesSkipped - (bytesSkipped % frameSize);
			int read;
			// The read size is rounded down to whole frames: 16384 bytes for 4-byte stereo frames,
			// or 16380 for 6-byte frames.
			while (!this.stopRequested && (read = decodedAudio.stream().read(buffer, 0, buffer.length - (buffer.length % frameSize))) != -1) {
				waitIfPaused();
				// Checked again after a pause, so that a buffer read just before a stop is not
				// written.
				if (this.stopRequested) {
					break;
				}

				applyVolume(buffer, read);
				line.write(buffer, 0, read);
				bytesRead += read;
				this.currentPositionMicros = bytesToMicros(bytesRead, decodedAudio.format());
			}

			if (!this.stopRequested) {
				// Draining only on a natural end lets the buffered tail play out; a stop skips it.
				line.drain();
				finishedNaturally = true;
			}
		} catch (IOException | UnsupportedAudioFileException | RuntimeException exception) {
			MusicPlayerClient.LOGGER.error("Failed to play {}", track.path(), exception);
		} catch (Exception exception) {
			MusicPlayerClient.LOGGER.error("Unexpected playback error for {}", track.path(), exception);
		} finally {
			closeLine();
			synchronized (this.stateLock) {
				this.playing = false;
				this.paused = false;
				if (finishedNaturally && this.currentTrack != null && this.currentTrack.path().equals(track.path())) {
					// Snaps progress to the full length when the track is still current and has
					// ended, so the display shows it complete.
					this.currentPositionMicros = Math.max(this.currentPositionMicros, this.currentLengthMicros);
				}
			}

			// Advancing needs a natural end, no stop request, and an unchanged index, meaning no
			// other start has replaced this track. startTrack then runs on this same thread, and
			// requestStop skips joining it.
			if (finishedNaturally && !this.stopRequested && this.currentIndex == index) {
				final Integer nextIndex;
				synchronized (this.stateLock) {
					// Passing true lets LoopMode.ONE return the same index, which repeats the
					// track.
					nextIndex = getNextIndex(true);
				}
				if (nextIndex != null) {
					startTrack(nextIndex, 0L);
				}
			}
		}
	}

	private void requestStop(boolean preserveTrackSelection) {
		this.stopRequested = true;
		// Clearing paused and notifying pauseLock releases a thread blocked in waitIfPaused, so it
		// can see stopRequested and leave.
		this.paused = false;
		synchronized (this.pauseLock) {
			this.pauseLock.notifyAll();
		}
		closeLine();

		Thread thread = this.playbackThread;
		if (thread != null && thread.isAlive() && thread != Thread.currentThread()) {
			try {
				// The wait is capped at 500 ms; if interrupted, the interrupt flag is restored for
				// the caller.
				thread.join(500L);
			} catch (InterruptedException exception) {
				Thread.currentThread().interrupt();
			}
		}

		this.playbackThread = null;
		if (!preserveTrackSelection) {
			this.currentTrack = null;
			this.currentIndex = -1;
			this.currentLengthMicros = -1L;
		}
	}

	private void waitIfPaused() throws InterruptedException {
		if (!this.paused) {
			return;
		}

		synchronized (this.pauseLock) {
			while (this.paused && !this.stopRequested) {
				// The timed wait rechecks both flags every 100 ms, so a missed notify delays
				// playback by no more than that.
				this.pauseLock.wait(100L);
			}
		}
	}

	private void closeLine() {
		SourceDataLine line = this.activeLine;
		// The field is cleared before closing, so later pause and resume calls find null instead
		// of this line.
		this.activeLine = null;
		if (line != null) {
			line.stop();
			line.flush();
			line.close();
		}
	}

	/**
	 * Callers must hold stateLock. Example with 5 tracks at index 4: NONE returns null and ALL
	 * returns 0. Shuffle with two or more tracks never ends the list, while a single track falls
	 * through to the sequential steps.
	 */
	private Integer getNextIndex(boolean fromTrackEnd) {
		if (this.playlist.isEmpty() || this.currentIndex < 0) {
			return null;
		}

		if (this.loopMode == LoopMode.ONE && fromTrackEnd) {
			return this.currentIndex;
		}

		if (this.shuffleEnabled && this.playlist.size() > 1) {
			return randomIndexExcluding(this.currentIndex);
		}

		int nextIndex = this.currentIndex + 1;
		if (nextIndex < this.playlist.size()) {
			return nextIndex;
		}

		return this.loopMode == LoopMode.ALL ? 0 : null;
	}

	/**
	 * Every index except the excluded one is a choice, so the playlist needs at least two entries,
	 * which both callers check, or nextInt gets zero.
	 */
	private int randomIndexExcluding(int excludedIndex) {
		List<Integer> choices = new ArrayList<>();
		for (int index = 0; index < this.playlist.size(); index++) {
			if (index != excludedIndex) {
				choices.add(index);
			}
		}

		return choices.get(this.random.nextInt(choices.size()));
	}

	private DecodedAudio decode(Path path) throws UnsupportedAudioFileException, IOException {
		AudioInputStream encodedStream = AudioSystem.getAudioInputStream(path.toFile());
		AudioFormat sourceFormat = encodedStream.getFormat();
		// Keeps the source sample rate and channel count. The frame size is channels times 2
		// bytes, so stereo gives 4.
		AudioFormat decodedFormat = new AudioFormat(
			AudioFormat.Encoding.PCM_SIGNED,
			sourceFormat.getSampleRate(),
			16,
			sourceFormat.getChannels(),
			sourceFormat.getChannels() * 2,
			sourceFormat.getSampleRate(),
			false
		);

		AudioInputStream decodedStream;
		try {
			decodedStream = AudioSystem.getAudioInputStream(decodedFormat, encodedStream);
		} catch (IllegalArgumentException exception) {
			// If the conversion is unsupported, the source stream is closed here before the
			// exception reaches playbackLoop as a RuntimeException.
			encodedStream.close();
			throw exception;
		}
		// Example: 7,938,000 frames at 44100 Hz gives 180,000,000 µs. A non-positive frame count
		// yields -1.
		long lengthMicros = decodedStream.getFrameLength() > 0
			? (long) (decodedStream.getFrameLength() * 1_000_000D / decodedFormat.getFrameRate())
			: -1L;
		return new DecodedAudio(decodedFormat, decodedStream, lengthMicros);
	}

	private void applyVolume(byte[] buffer, int length) {
		double multiplier = this.volumeMultiplier;
		for (int index = 0; index + 1 < length; index += 2) {
			// The low byte is masked to unsigned and the high byte keeps its sign through the
			// shift. Bytes 0x00 and 0x40 give 16384; times 2.5 that is 40960, which is clamped to
			// 32767. An odd trailing byte is left as it is.
			int sample = (buffer[index] & 0xFF) | (buffer[index + 1] << 8);
			int adjusted = (int) Math.round(sample * multiplier);
			if (adjusted > Short.MAX_VALUE) {
				adjusted = Short.MAX_VALUE;
			} else if (adjusted < Short.MIN_VALUE) {
				adjusted = Short.MIN_VALUE;
			}

			buffer[index] = (byte) (adjusted & 0xFF);
			buffer[index + 1] = (byte) ((adjusted >> 8) & 0xFF);
		}
	}

	private static long skipFully(AudioInputStream stream, long bytesToSkip) throws IOException {
		long totalSkipped = 0L;
		while (totalSkipped < bytesToSkip) {
			// skip may return fewer bytes than asked, so this repeats until the target is reached
			// or nothing more is skipped. The returned total can fall short at the end of the
			// stream.
			long skipped = stream.skip(bytesToSkip - totalSkipped);
			if (skipped <= 0L) {
				break;
			}
			totalSkipped += skipped;
		}

		return totalSkipped;
	}

	private static long microsToBytes(long positionMicros, AudioFormat format) {
		if (positionMicros <= 0L || format.getFrameRate() <= 0.0F) {
			return 0L;
		}

		// Example: 1,500,000 µs at 44100 Hz gives 66150 frames, which is 264600 bytes for 4-byte
		// frames. Counting whole frames keeps the skip frame-aligned.
		long frames = (long) ((positionMicros / 1_000_000D) * format.getFrameRate());
		return frames * Math.max(format.getFrameSize(), 1);
	}

	private static long bytesToMicros(long bytes, AudioFormat format) {
		if (bytes <= 0L || format.getFrameSize() <= 0 || format.getFrameRate() <= 0.0F) {
			return 0L;
		}

		// This is the inverse of microsToBytes: 264600 bytes / 4 = 66150 frames, and 66150 / 44100
		// Hz gives 1,500,000 µs.
		double frames = bytes / (double) format.getFrameSize();
		return (long) ((frames / format.getFrameRate()) * 1_000_000D);
	}

	/**
	 * Bundles the decoded stream with its format and length, so playbackLoop can close the stream
	 * through try-with-resources.
	 */
	private record DecodedAudio(AudioFormat format, AudioInputStream stream, long lengthMicros) implements AutoCloseable {
		@Override
		public void close() throws IOException {
			this.stream.close();
		}
	}
}
