// Stand-in for the Minecraft 1.8.8 server: a command from plugin.yml, run by its executor.
package org.bukkit.command;

public class PluginCommand extends Command {

	CommandExecutor executor;

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		return executor.onCommand(sender, this, label, args);
	}
}
