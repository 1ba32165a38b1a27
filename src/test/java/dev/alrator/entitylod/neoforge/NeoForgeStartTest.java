/*
 * Launches under NeoForge and checks the same start-up through NeoForge's hooks. The config file
 * is written, three keys are registered in order, a tick applies pressed keys and saves them, the
 * HUD draws its six lines, and the mod's config screen factory returns a Cloth screen.
 */
package dev.alrator.entitylod.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alrator.entitylod.TestClient;
import dev.alrator.entitylod.client.AlraTorClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeStartTest {
    @TempDir
    Path configDir;

    @Test
    void neoForgeStartJoinsConfigKeysTicksHudAndConfigScreen() throws Exception {
        Minecraft minecraft = TestClient.neoForge(configDir, "", null);
        assertTrue(Files.exists(TestClient.configFile(configDir)));
        // Keys 296 to 298 are the codes FabricStartTest names F7, F8 and F9, and they are
        // registered in that order.
        assertEquals(List.of(296, 297, 298), minecraft.keyMappings().stream().map(KeyMapping::getKey).toList());

        minecraft.pressKey(296);
        minecraft.pressKey(297);
        minecraft.tick();
        assertFalse(AlraTorClient.config().enabled);
        assertTrue(Files.readString(TestClient.configFile(configDir)).contains("\"enabled\": false"));
        minecraft.runFrame();
        assertEquals(6, minecraft.gui.lastFrame().texts().size());

        ModContainer container = ModList.get().getModContainerById("entitylod_alrator").orElseThrow();
        Screen parent = new Screen(Component.literal("Mods"));
        Screen screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, parent);
        // The screen keeps the parent passed in by the mod list.
        assertSame(parent, ((ClothConfigScreen) screen).getParent());
        assertEquals("Entity LOD (AlraTor)", screen.getTitle().getString());
    }
}
