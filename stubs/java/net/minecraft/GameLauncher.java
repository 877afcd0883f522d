/*
 * Commands are read on a daemon thread into a queue. The main loop waits up to one tick for a
 * command, runs it, then ticks, so ticks keep coming every 50 ms even with no input, and "wait"
 * ticks where it stands.
 */
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game, started by stubs/run-game in the game directory. It loads each mod named by
 * a fabric.mod.json on the classpath (its language file and client entrypoints), then runs one
 * client of 854 by 480 GUI units, ticking 20 times a second, driven by commands read one a line
 * from standard input until "quit" or the end of input. One tick runs after each command.
 */
public final class GameLauncher {
	private static final long TICK_MILLIS = 50L;
	private static final String END_OF_INPUT = "quit";

	private final class_310 client = new class_310(854, 480);
	private class_332 lastFrame = new class_332();

	public static void main(String[] args) throws Exception {
		GameLauncher game = new GameLauncher();
		loadMods();

		BlockingQueue<String> commands = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line = input.readLine(); line != null; line = input.readLine()) {
					commands.add(line);
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
			commands.add(END_OF_INPUT);
		});
		reader.setDaemon(true);
		reader.start();

		while (true) {
			String command = commands.poll(TICK_MILLIS, TimeUnit.MILLISECONDS);
			if (END_OF_INPUT.equals(command)) {
				break;
			}
			if (command != null) {
				try {
					game.run(command.trim().split("\\s+", 2));
				} catch (IndexOutOfBoundsException | NumberFormatException exception) {
					System.out.println("Unknown command: " + command);
				}
			}
			game.tick();
		}
	}

	private static void loadMods() throws Exception {
		Gson gson = new Gson();
		ClassLoader loader = GameLauncher.class.getClassLoader();
		Enumeration<URL> mods = loader.getResources("fabric.mod.json");
		while (mods.hasMoreElements()) {
			JsonObject mod;
			try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
				mod = gson.fromJson(reader, JsonObject.class);
			}

			URL language = loader.getResource("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
			if (language != null) {
				try (Reader reader = new InputStreamReader(language.openStream(), StandardCharsets.UTF_8)) {
					class_2561.TRANSLATIONS.putAll(gson.<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
				}
			}

			JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			if (entrypoints != null && entrypoints.has("client")) {
				for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
					((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
				}
			}
		}
	}

	private void tick() {
		ClientTickEvents.END_CLIENT_TICK.invoke(this.client);
		if (this.client.screen != null) {
			this.lastFrame = new class_332();
			// Here the screen is rendered once per tick, with the mouse at 0,0 and no partial
			// tick. The game instead renders every frame with the real cursor position.
			this.client.screen.method_25394(this.lastFrame, 0, 0, 0.0F);
		}
	}

	private void run(String[] command) throws InterruptedException {
		String[] args = command.length > 1 ? command[1].split("\\s+") : new String[0];
		class_437 screen = this.client.screen;
		switch (command[0]) {
			case "press" -> {
				class_3675.class_306 key = class_3675.method_15981("key.keyboard." + args[0]);
				if (screen == null) {
					class_304.onKeyPressed(key);
				} else {
					screen.method_25404(new class_11908(key.method_1444()));
				}
			}
			case "type" -> {
				if (screen != null) {
					command[1].codePoints().forEach(codepoint -> screen.method_25400(new class_11905(codepoint)));
				}
			}
			case "click", "doubleclick" -> {
				if (screen != null) {
					screen.method_25402(new class_11909(Double.parseDouble(args[0]), Double.parseDouble(args[1]), GLFW.GLFW_MOUSE_BUTTON_LEFT), command[0].equals("doubleclick"));
				}
			}
			case "scroll" -> {
				if (screen != null) {
					screen.method_25401(Double.parseDouble(args[0]), Double.parseDouble(args[1]), 0.0D, Double.parseDouble(args[2]));
				}
			}
			case "wait" -> {
				long end = System.currentTimeMillis() + Long.parseLong(args[0]);
				while (System.currentTimeMillis() < end) {
					Thread.sleep(Math.min(TICK_MILLIS, Math.max(1L, end - System.currentTimeMillis())));
					tick();
				}
			}
			case "show" -> show(screen);
			default -> System.out.println("Unknown command: " + String.join(" ", command));
		}
	}

	private void show(class_437 screen) {
		if (screen == null) {
			System.out.println("no screen");
			return;
		}

		for (class_339 widget : screen.children()) {
			System.out.println("widget " + widget.x + " " + widget.y + " " + widget.width + " " + widget.height + " "
				+ (widget.field_22763 ? "active " : "inactive ") + widget.getLabel());
		}
		this.lastFrame.texts.forEach(System.out::println);
	}
}
