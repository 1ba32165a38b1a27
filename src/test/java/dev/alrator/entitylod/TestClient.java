/*
 * Launches a client under Fabric or NeoForge after setting the config folder and the installed mod
 * list as system properties, and optionally writing a config file, so tests start the mod as a
 * player would. The other helpers read one frame back. They find the render state at the entity's
 * index in the level's render list, then the collector draws made with that very state object.
 */
package dev.alrator.entitylod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModLoader;

/** Starts the stand-in client with the mod as its users do, and reads what a frame drew. */
public final class TestClient {
    private TestClient() {
    }

    /** The config file is written first when configJson is given; mods are those taken as installed. */
    public static Minecraft fabric(Path configDir, String mods, String configJson) throws IOException {
        prepare(configDir, mods, configJson);
        return KnotClient.launch();
    }

    public static Minecraft neoForge(Path configDir, String mods, String configJson) throws IOException {
        prepare(configDir, mods, configJson);
        return ModLoader.launchClient();
    }

    public static Path configFile(Path configDir) {
        return configDir.resolve("entitylod_alrator.json");
    }

    public static EntityRenderState state(Minecraft minecraft, Entity entity) {
        // The state list is indexed by the entity's position in entitiesForRendering, so the two
        // lists must stay in the same order for the right state to come back.
        return minecraft.gameRenderer.states().get(minecraft.level.entitiesForRendering().indexOf(entity));
    }

    public static List<SubmitNodeCollector.Draw> draws(Minecraft minecraft, Entity entity) {
        EntityRenderState state = state(minecraft, entity);
        // Draws are matched with ==, so only draws submitted with this exact state object count,
        // not an equal copy.
        return minecraft.gameRenderer.collector().draws().stream().filter(draw -> draw.state() == state).toList();
    }

    public static List<String> kinds(Minecraft minecraft, Entity entity) {
        return draws(minecraft, entity).stream().map(SubmitNodeCollector.Draw::kind).toList();
    }

    private static void prepare(Path configDir, String mods, String configJson) throws IOException {
        System.setProperty("game.configDir", configDir.toString());
        System.setProperty("game.mods", mods);
        // A null configJson writes nothing, so the launch finds whatever file, or no file, is
        // already in configDir.
        if (configJson != null) {
            Files.createDirectories(configDir);
            Files.writeString(configFile(configDir), configJson);
        }
    }
}
