// Stand-in for Bukkit's FileConfigurationOptions.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	// No defaults are loaded here, so there is nothing to copy.
	public FileConfigurationOptions copyDefaults(boolean value) {
		return this;
	}
}
