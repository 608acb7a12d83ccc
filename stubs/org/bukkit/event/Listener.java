// Stand-in for the Paper server API (a real server supplies it): only the members torremex calls.
package org.bukkit.event;

public interface Listener {
}
