package dev.alrator.entitylod.neoforge;

import dev.alrator.entitylod.client.AlraTorClient;
import dev.alrator.entitylod.client.config.AlraTorConfigScreen;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod("entitylod_alrator")
public final class AlraTorNeoForge {
    public AlraTorNeoForge(IEventBus modBus, ModContainer container) {
        // The version lookup uses the same id as @Mod and throws if that id is not registered, so
        // the two strings must stay in step.
        AlraTorClient.initialize(
                FMLPaths.CONFIGDIR.get(),
                id -> ModList.get().isLoaded(id),
                ModList.get().getModContainerById("entitylod_alrator")
                        .orElseThrow().getModInfo().getVersion().toString()
        );
        // Key mappings are only accepted during RegisterKeyMappingsEvent on the mod bus, not the
        // game bus.
        modBus.addListener(AlraTorNeoForge::registerKeyMappings);

        // Lets the mod list open the config screen; the mod container argument is unused.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (IConfigScreenFactory) (ignored, parent) -> AlraTorConfigScreen.create(parent));
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        AlraTorClient.createKeyMappings().forEach(event::register);
    }
}
