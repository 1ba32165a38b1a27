/*
 * Connects the shared client code to NeoForge when the mod is constructed. It first initializes
 * the client with the config directory, a loaded-mod check and this mod's version. It then sends
 * key-mapping registration, post-tick events, a topmost GUI layer and the config screen to that
 * client code.
 */
package dev.alrator.entitylod.neoforge;

import dev.alrator.entitylod.client.AlraTorClient;
import dev.alrator.entitylod.client.config.AlraTorConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod("entitylod_alrator")
public final class AlraTorNeoForge {
    public AlraTorNeoForge(IEventBus modBus, ModContainer container) {
        // orElseThrow makes construction fail if no container has this mod's id.
        AlraTorClient.initialize(
                FMLPaths.CONFIGDIR.get(),
                id -> ModList.get().isLoaded(id),
                ModList.get().getModContainerById("entitylod_alrator")
                        .orElseThrow().getModInfo().getVersion().toString()
        );
        modBus.addListener(AlraTorNeoForge::registerKeyMappings);
        // NeoForge has no Fabric tick or HUD callbacks: ticks come from the game bus, the debug HUD
        // from a GUI layer registered on the mod bus.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class,
                event -> AlraTorClient.onClientTick(Minecraft.getInstance()));
        // registerAboveAll draws the debug HUD over every other layer, and the delta tracker is
        // ignored.
        modBus.addListener(RegisterGuiLayersEvent.class, event -> event.registerAboveAll(
                Identifier.fromNamespaceAndPath(AlraTorClient.MOD_ID, "debug"),
                (graphics, deltaTracker) -> AlraTorClient.renderDebugHud(graphics)));

        // The cast gives the lambda its target interface, and the factory's first argument is
        // unused.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (IConfigScreenFactory) (ignored, parent) -> AlraTorConfigScreen.create(parent));
    }

    /**
     * Each mapping returned by the client is registered with the event.
     */
    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        AlraTorClient.createKeyMappings().forEach(event::register);
    }
}
