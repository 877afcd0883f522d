/*
 * Runs each scenario in a new JVM that holds the test classpath. It writes all the commands to
 * that JVM's standard input and splits its output into frames. Each test has its own temporary
 * game directory, so the music folder, the properties file and options.txt start empty unless the
 * test writes them. Layout checks match the "widget" and "text" lines that show prints.
 */
package com.example.musicplayer.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the game stand-in (net.minecraft.GameLauncher) in a game directory of its own, as
 * stubs/run-game does, and drives the mod's screen through its typed commands. The screen is 854 by
 * 480: list rows start at y 66, 20 high, 14 of them.
 */
class MusicPlayerScreenTest {
	@TempDir
	Path gameDir;

	@Test
	void startCreatesTheFolderAndTheMenuKeyOpensTheScreen() throws Exception {
		// Frame 0 is the start-up output. Frame 1 shows that no screen is open before M is
		// pressed, and frame 2 is the screen that M opens.
		List<String> frames = startGame("show", "press m", "show");

		assertTrue(Files.isDirectory(this.gameDir.resolve("musicplayer")));
		assertTrue(frames.get(0).contains("Music Player client initialized."));
		assertEquals("no screen\n", frames.get(1));
		assertTrue(frames.get(2).contains("widget 372 12 180 20 active Menu Key: M\n"));
		assertTrue(frames.get(2).contains("text 214 84 No music found."));
	}

	@Test
	void searchFiltersByNameOrPathIgnoringCase() throws Exception {
		addTracks("rock/Thunder.mp3", "pop/Sunny.wav", "Calm.ogg");

		// Four backspaces clear "ROCK" before "sUN" is typed. "ROCK" matches the folder in
		// rock/Thunder.mp3 and "sUN" matches the name Sunny, both ignoring case.
		List<String> frames = startGame("press m", "type ROCK", "show", "press backspace", "press backspace", "press backspace", "press backspace", "type sUN", "show");

		assertEquals(List.of("Thunder"), rows(frames.get(1)));
		assertEquals(List.of("Sunny"), rows(frames.get(2)));
		// With one row left after filtering, the file line shows that row's relative path.
		assertTrue(frames.get(2).contains("text 16 370 File: pop/Sunny.wav\n"));
	}

	@Test
	void rowsAreSelectedByClickKeysAndTheWheelScrolls() throws Exception {
		// Sixteen tracks, two more than the 14 visible rows, so the list can scroll.
		List<String> names = new ArrayList<>();
		for (int index = 0; index < 16; index++) {
			names.add("t%02d.wav".formatted(index));
		}
		addTracks(names.toArray(String[]::new));

		// Rows start at y 66 and are 20 high, so y 91 falls in the second row (86 to 105) and
		// selects t01. Down moves to t02, and three ups stop at t00 without wrapping. A wheel step
		// of -1 shifts the list by one row, so t01 heads the 14 visible rows.
		List<String> frames = startGame("press m", "click 100 91", "show", "press down", "show", "press up", "press up", "press up", "show", "scroll 100 100 -1", "show");

		assertTrue(frames.get(1).contains("File: t01.wav\n"));
		assertTrue(frames.get(2).contains("File: t02.wav\n"));
		assertTrue(frames.get(3).contains("File: t00.wav\n"));
		assertEquals("t01", rows(frames.get(4)).get(0));
		assertEquals(14, rows(frames.get(4)).size());
	}

	@Test
	void renameSavesAnAliasAndResetRemovesItKeepingTheSelection() throws Exception {
		addTracks("a.mp3", "rock/song.mp3");
		Path properties = this.gameDir.resolve("musicplayer/music-player.properties");

		// Clicking y 91 selects the second row, rock/song.mp3, and the click at 20 40 reaches the
		// name field at 16 36. Four backspaces clear "song" before "0 Tune" is typed. The clicks
		// at 250 40 and 350 40 then save the alias and reset it.
		List<String> frames = startGame("press m", "click 100 91", "click 20 40", "press backspace", "press backspace", "press backspace", "press backspace",
			"type 0 Tune", "click 250 40", "show", "click 350 40", "show");

		// A name starting with "0" sorts above "a", so the list is re-sorted while the file line
		// shows the selection still on rock/song.mp3.
		assertEquals(List.of("0 Tune", "a"), rows(frames.get(1)));
		assertTrue(frames.get(1).contains("widget 16 36 220 20 active 0 Tune\n"));
		assertTrue(frames.get(1).contains("File: rock/song.mp3\n"));
		assertEquals(List.of("a", "song"), rows(frames.get(2)));
		assertTrue(frames.get(2).contains("File: rock/song.mp3\n"));
		assertFalse(Files.readString(properties).contains("alias."));
	}

	@Test
	void menuKeyWaitsForAKeyEscapeCancelsAndTheNewKeyIsUsedAtTheNextStart() throws Exception {
		// The click at 400 20 hits the Menu Key button, which spans x 372 to 551 and y 12 to 31.
		// Escape cancels the wait and keeps M, and a second wait takes K. The last escape finds no
		// wait and closes the screen.
		List<String> frames = startGame("press m", "click 400 20", "show", "press escape", "show", "click 400 20", "press k", "show", "press escape", "show");

		assertTrue(frames.get(1).contains("active Press a key (Esc cancels)\n"));
		assertTrue(frames.get(2).contains("active Menu Key: M\n"));
		assertTrue(frames.get(3).contains("active Menu Key: K\n"));
		assertTrue(frames.get(4).endsWith("no screen\n"));
		assertTrue(Files.readString(this.gameDir.resolve("musicplayer/music-player.properties")).contains("openMenuKey=key.keyboard.k"));
		assertTrue(Files.readString(this.gameDir.resolve("options.txt")).contains("key_key.music-player.open_menu:key.keyboard.k"));

		// A second game in the same directory reads the saved key, so M no longer opens the screen
		// and K does.
		List<String> nextStart = startGame("press m", "show", "press k", "show");
		assertTrue(nextStart.get(1).endsWith("no screen\n"));
		assertTrue(nextStart.get(2).contains("active Menu Key: K\n"));
	}

	@Test
	void spaceTogglesPauseUnlessATextFieldHasTheFocus() throws Exception {
		Files.createDirectories(this.gameDir.resolve("musicplayer"));
		// A real tone file is needed so that pressing Enter on the selected row actually starts
		// playback.
		try (InputStream tone = getClass().getResourceAsStream("/tone.mp3")) {
			Files.copy(tone, this.gameDir.resolve("musicplayer/tone.mp3"));
		}

		// The row marker shows the state: ">" while playing, "II" once paused. The test expects
		// space typed while a text field has the focus to leave the track playing. After the click
		// at 200 20, space pauses it.
		List<String> frames = startGame("press m", "click 100 70", "press enter", "press space", "type t", "show", "click 200 20", "press space", "show");

		assertTrue(frames.get(1).contains("text 22 72 > tone\n"));
		assertTrue(frames.get(2).contains("text 22 72 II tone\n"));
	}

	@Test
	void openFolderOpensTheMusicFolder() throws Exception {
		// The click at 300 20 is expected to ask for the music folder to be opened. The launched
		// game prints that request with the folder's absolute path.
		String output = String.join("", startGame("press m", "click 300 20"));

		assertTrue(output.contains("Opening " + this.gameDir.resolve("musicplayer")));
	}

	/**
	 * Empty files are enough, because listing goes only by path and extension. Subfolders in a
	 * name are created first.
	 */
	private void addTracks(String... names) throws IOException {
		for (String name : names) {
			Path file = this.gameDir.resolve("musicplayer").resolve(name);
			Files.createDirectories(file.getParent());
			Files.writeString(file, "");
		}
	}

	/** Runs the commands; returns the output before the first "show", then the output of each show. */
	private List<String> startGame(String... commands) throws IOException, InterruptedException {
		// Uses the same java.home and the test classpath, so the mod and GameLauncher are found.
		// The temporary folder is the working directory, and so the game directory. Standard error
		// is merged into the output that is read.
		Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), "net.minecraft.GameLauncher")
			.directory(this.gameDir.toFile())
			.redirectErrorStream(true)
			.start();
		// Closing standard input after the commands lets the game's reader hit end of input and
		// stop the loop. Left open, readAllBytes below would block until the 30 s wait failed.
		try (OutputStream input = game.getOutputStream()) {
			input.write((String.join("\n", commands) + "\n").getBytes(StandardCharsets.UTF_8));
		}
		// All output is read before waitFor, so the child never blocks on a full output pipe.
		String output = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(game.waitFor(30, TimeUnit.SECONDS));

		// A show on an open screen begins with the widget at 16 12, and a show with no screen
		// prints "no screen". Each such line starts a new frame, and anything before the first
		// goes to frame 0. If the first widget moved from 16 12, frames would merge.
		List<String> shows = new ArrayList<>(List.of(""));
		for (String line : output.split("\n")) {
			if (line.startsWith("widget 16 12 ") || line.equals("no screen")) {
				shows.add("");
			}
			shows.set(shows.size() - 1, shows.getLast() + line + "\n");
		}
		return shows;
	}

	/** The track names of the list rows in a frame. */
	private static List<String> rows(String frame) {
		// List rows are the text lines at x 22. The replacement also drops the two-character state
		// marker, so "text 22 72 > tone" gives "tone".
		return frame.lines().filter(line -> line.matches("text 22 \\d+ .*")).map(line -> line.replaceFirst("text 22 \\d+ ..", "")).toList();
	}
}
