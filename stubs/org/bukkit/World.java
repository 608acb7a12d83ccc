// Stand-in for the Paper server API (a real server supplies it): only the members torremex calls.
package org.bukkit;

public interface World {
    int getMinHeight();
    int getMaxHeight();
}
