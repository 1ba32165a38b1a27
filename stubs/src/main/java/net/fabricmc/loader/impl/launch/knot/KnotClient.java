// Stand-in for Fabric Loader's client launch (the loader is not reachable here): creates the
// stand-in game with the mods' assets, then runs every "client" entrypoint. The mixins are applied
// by the launch agent (stubs.launch.MixinAgent), which the JVM must be started with.
package net.fabricmc.loader.impl.launch.knot;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class KnotClient {
    private KnotClient() {
    }

    public static Minecraft launch() {
        FabricLoader loader = FabricLoader.getInstance();
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        loader.getAllMods().forEach(mod -> namespaces.add(mod.getMetadata().getId()));
        Minecraft minecraft = new Minecraft(namespaces);
        for (ClientModInitializer initializer : loader.getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        return minecraft;
    }
}
