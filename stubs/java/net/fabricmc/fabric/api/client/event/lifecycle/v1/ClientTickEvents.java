package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_310;

/** Stand-in for Fabric API's client tick event: it keeps the listeners, and the game calls them at each tick's end. */
public final class ClientTickEvents {
	public static final Event END_CLIENT_TICK = new Event();

	public interface EndTick {
		void onEndTick(class_310 client);
	}

	public static final class Event {
		private final List<EndTick> listeners = new CopyOnWriteArrayList<>();

		public void register(EndTick listener) {
			this.listeners.add(listener);
		}

		public void invoke(class_310 client) {
			for (EndTick listener : this.listeners) {
				listener.onEndTick(client);
			}
		}
	}
}
