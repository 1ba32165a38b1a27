/*
 * Checks the config screens from three sides: the option pages added to Sodium's options screen,
 * the Cloth Config screen reached from its last page, and the same Cloth screen offered to
 * NeoForge's mod list. Values go in through each screen's own change or save path. The tests then
 * read the live config, the file on disk, and whether AlraTorClient has swapped in a new runtime
 * object, which the tests expect only when a value is accepted.
 */
package dev.alrator.entitylod.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alrator.entitylod.TestClient;
import dev.alrator.entitylod.client.AlraTorClient;
import dev.alrator.entitylod.client.runtime.AlraTorRuntime;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.caffeinemc.mods.sodium.api.config.structure.ExternalPageBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.PageBuilder;
import net.caffeinemc.mods.sodium.client.gui.SodiumOptionsGUI;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigScreensTest {
    @TempDir
    Path configDir;

    @Test
    void sodiumPagesChangeOptionsThroughBindingAndStorageAndOpenTheClothScreen() throws IOException {
        Minecraft minecraft = TestClient.fabric(configDir, "sodium,cloth-config", null);
        SodiumOptionsGUI sodium = new SodiumOptionsGUI();
        // Six pages appear in this order with cloth-config installed; the next test expects only
        // five without it.
        assertEquals(List.of("General", "Distances", "2D Mobs", "Entity Groups", "Performance", "Advanced"),
                sodium.pages().stream().map(page -> page.name().getString()).toList());
        assertNoRawKeys(sodium.lines());

        AlraTorRuntime before = AlraTorClient.runtimeOrNull();
        OptionBuilder<Integer, ?> fps = integerOption(sodium, "target_fps");
        // 500 is refused for target FPS, and the runtime object stays the same. 90 is accepted,
        // written to the file and followed by a new runtime object.
        assertFalse(fps.change(500));
        assertSame(before, AlraTorClient.runtimeOrNull());
        assertTrue(fps.change(90));
        assertEquals(90, AlraTorClient.config().targetFps);
        assertTrue(Files.readString(TestClient.configFile(configDir)).contains("\"targetFps\": 90"));
        assertNotSame(before, AlraTorClient.runtimeOrNull());
        assertEquals("90 FPS", fps.formattedValue().getString());
        // The thickness option holds thousandths: 125 becomes 0.125 in the config and is shown as
        // "0.125", while 12 is refused.
        OptionBuilder<Integer, ?> thickness = integerOption(sodium, "entity2d_thickness");
        assertFalse(thickness.change(12));
        assertTrue(thickness.change(125));
        assertEquals(0.125, AlraTorClient.config().entity2dThickness, 1e-9);
        assertEquals("0.125", thickness.formattedValue().getString());

        // Index 5 is the sixth page, Advanced. Opening it sets a Cloth screen as the current
        // screen, with the Sodium screen as its parent.
        ExternalPageBuilder advanced = (ExternalPageBuilder) sodium.pages().get(5);
        advanced.open(sodium);
        ClothConfigScreen cloth = assertInstanceOf(ClothConfigScreen.class, minecraft.screen);
        assertSame(sodium, cloth.getParent());
    }

    @Test
    void advancedPageNeedsClothConfigAndNothingRegistersWithoutSodium() throws IOException {
        // Two launches in one test. With Sodium but no Cloth, the Advanced page is dropped;
        // without Sodium, the options screen gets no pages at all.
        TestClient.fabric(configDir, "sodium", null);
        assertEquals(5, new SodiumOptionsGUI().pages().size());
        TestClient.fabric(configDir, "cloth-config", null);
        assertTrue(new SodiumOptionsGUI().pages().isEmpty());
    }

    @Test
    void clothScreenSavesThroughItsConsumersAndRefusesValuesOutOfRange() throws IOException {
        // Under NeoForge with no mods named, the factory still returns a Cloth screen. One frame
        // runs before the screen is built, and its status lines are expected to show the tier
        // counts and the detected mods.
        Minecraft minecraft = TestClient.neoForge(configDir, "", null);
        minecraft.runFrame();
        ModContainer container = ModList.get().getModContainerById("entitylod_alrator").orElseThrow();
        ClothConfigScreen screen = (ClothConfigScreen) container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(container, null);
        assertNoRawKeys(screen.lines());
        assertTrue(screen.lines().contains("Tiers: full 1, reduced 0, impostor 0, far impostor 0"), screen.lines().toString());
        assertTrue(screen.lines().contains("Detected mods: Vanilla"));

        AbstractConfigListEntry<Integer> fps = entry(screen, "target_fps");
        AbstractConfigListEntry<Double> full = entry(screen, "full_distance");
        fps.setValue(120);
        full.setValue(5.0);
        AlraTorRuntime before = AlraTorClient.runtimeOrNull();
        // saveAll is all or nothing: the full distance 5.0 is refused, so targetFps 120 is not
        // applied either and the runtime object is kept.
        assertFalse(screen.saveAll());
        assertEquals(60, AlraTorClient.config().targetFps);
        assertSame(before, AlraTorClient.runtimeOrNull());

        // Resetting the bad entry to its default of 24.0 lets the save pass, which applies both
        // values and writes the file.
        full.resetToDefault();
        assertTrue(screen.saveAll());
        assertEquals(120, AlraTorClient.config().targetFps);
        assertEquals(24.0, AlraTorClient.config().fullDistance);
        assertTrue(Files.readString(TestClient.configFile(configDir)).contains("\"targetFps\": 120"));
        assertNotSame(before, AlraTorClient.runtimeOrNull());
    }

    @SuppressWarnings("unchecked")
    private static OptionBuilder<Integer, ?> integerOption(SodiumOptionsGUI sodium, String key) {
        for (PageBuilder page : sodium.pages()) {
            if (page instanceof OptionPageBuilder options) {
                for (var group : options.groups()) {
                    for (OptionBuilder<?, ?> option : group.options()) {
                        if (option.id().getPath().equals(key)) {
                            return (OptionBuilder<Integer, ?>) option;
                        }
                    }
                }
            }
        }
        throw new AssertionError("No option " + key);
    }

    @SuppressWarnings("unchecked")
    private static <T> AbstractConfigListEntry<T> entry(ClothConfigScreen screen, String key) {
        // Entries are looked up by the full translation key, built from the prefix plus the short
        // key.
        return (AbstractConfigListEntry<T>) screen.entryByKey("config.entitylod_alrator." + key).orElseThrow();
    }

    /**
     * Fails on any line still showing an untranslated key or an unfilled %s placeholder. It also
     * checks that one known key resolves, which proves translations are loaded at all.
     */
    private static void assertNoRawKeys(List<String> lines) {
        for (String line : lines) {
            assertFalse(line.contains("config.entitylod_alrator") || line.contains("%s"), line);
        }
        assertFalse(Component.translatable("config.entitylod_alrator.mode.fixed").getString().startsWith("config."));
    }
}
