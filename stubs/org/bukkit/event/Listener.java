//Stand-in for the game server's API (not the server): a class whose event methods can be registered
package org.bukkit.event;

public interface Listener {
}
