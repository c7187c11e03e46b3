// Stand-in for the Minecraft 1.8.8 server: a command from plugin.yml, run by its executor.
package org.bukkit.command;

public class PluginCommand extends Command {

	CommandExecutor executor;

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		boolean success = executor.onCommand(sender, this, label, args);
		if (!success) {
			// As the server does with no usage in plugin.yml: the command's name is sent back.
			sender.sendMessage("/" + label);
		}
		return success;
	}
}
