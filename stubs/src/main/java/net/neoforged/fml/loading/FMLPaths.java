// Stand-in for NeoForge FML's FMLPaths (FML is not reachable here): the game.configDir setting
// (default "config").
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of(System.getProperty("game.configDir", "config"));
    }
}
