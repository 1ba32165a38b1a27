// Stand-in for the game's ResourceManager (the game is not reachable here): reads
// assets/<namespace>/<path> from the class path.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    public InputStream open(Identifier location) throws IOException {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        InputStream stream = ResourceManager.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) {
            throw new FileNotFoundException(location.toString());
        }
        return stream;
    }
}
