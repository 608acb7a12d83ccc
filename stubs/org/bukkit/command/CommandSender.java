// Stand-in for the Paper server API (a real server supplies it): only the members torremex calls.
package org.bukkit.command;

public interface CommandSender {
    /** Text in which § codes give colours. */
    void sendMessage(String message);
}
