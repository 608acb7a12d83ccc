// Stand-in for the Paper server API (a real server supplies it): only the members torremex calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
