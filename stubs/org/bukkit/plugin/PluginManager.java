//Stand-in for the game server's API (not the server): hands events to registered handlers
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	//An @EventHandler method with its listener and plug-in
	private record Handler(Listener listener, Method method, JavaPlugin plugin) {
	}

	private final List<Handler> handlers = new ArrayList<>();

	//Record the listener's @EventHandler methods
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new Handler(listener, method, plugin));
			}
		}
	}

	//Send the event to each enabled handler whose parameter it fits; return values are ignored
	public void callEvent(Object event) throws ReflectiveOperationException {
		for (Handler handler : handlers) {
			if (handler.plugin().isEnabled() && handler.method().getParameterTypes()[0].isInstance(event)) {
				// A handler's exception propagates out of callEvent here, whereas Bukkit logs it
				// and goes on.
				handler.method().invoke(handler.listener(), event);
			}
		}
	}
}
