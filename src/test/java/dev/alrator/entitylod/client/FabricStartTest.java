/*
 * Launches the Fabric client and checks its start-up. The config file is written with the current
 * schema, and start-up lines are logged. A malformed file leaves the defaults in use and is not
 * overwritten. The F7 to F9 keys act only at the next tick, and the debug HUD appears only while
 * it is on and not hidden.
 */
package dev.alrator.entitylod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alrator.entitylod.TestClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityTypes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricStartTest {
    /**
     * Raw key codes as pressKey takes them. Pressing F7 and F8 together turns LOD off and the
     * debug HUD on, and F9 clears the benchmark samples.
     */
    private static final int F7 = 296;
    private static final int F8 = 297;
    private static final int F9 = 298;

    @TempDir
    Path configDir;

    @Test
    void startCreatesTheConfigFileAndLogsVersionAndProfile() throws IOException {
        // System.err is swapped for a buffer during launch so the start-up log can be searched,
        // and it is restored in finally even if launch throws.
        PrintStream original = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            TestClient.fabric(configDir, "sodium,iris", null);
        } finally {
            System.setErr(original);
        }
        assertTrue(Files.readString(TestClient.configFile(configDir)).contains("\"schemaVersion\": 9"));
        assertTrue(log.toString().contains("Entity LOD: AlraTor 1.0.0 initialized"), log.toString());
        assertTrue(log.toString().contains("Compatibility profile: S I"));
    }

    @Test
    void brokenConfigFileFallsBackToDefaultsAndIsLeftAlone() throws IOException {
        // ConfigManager.load throws on malformed JSON, but start-up must carry on with the
        // defaults (targetFps 60) and leave the file exactly as written. The tick and frame
        // afterwards check that the client still runs.
        Minecraft minecraft = TestClient.fabric(configDir, "", "{broken");
        assertEquals(60, AlraTorClient.config().targetFps);
        assertEquals("{broken", Files.readString(TestClient.configFile(configDir)));
        minecraft.tick();
        minecraft.runFrame();
    }

    @Test
    void keysToggleAndSaveAndResetTheBenchmark() throws IOException {
        Minecraft minecraft = TestClient.fabric(configDir, "", null);
        minecraft.spawn(EntityTypes.COW, 40.0, 0.0, 0.0);
        minecraft.runFrame();
        minecraft.runFrame();
        // Two frames with LOD on give two samples in the enabled benchmark bucket.
        assertEquals(2, AlraTorClient.runtimeOrNull().benchmarkSnapshot().enabled().samples());

        minecraft.pressKey(F7);
        minecraft.pressKey(F8);
        assertTrue(AlraTorClient.config().enabled, "a press reaches the mod only at the next tick");
        minecraft.tick();
        assertFalse(AlraTorClient.config().enabled);
        assertTrue(AlraTorClient.config().debugHud);
        // Toggles are saved at once, so after that one tick the file already holds both new
        // values.
        String saved = Files.readString(TestClient.configFile(configDir));
        assertTrue(saved.contains("\"enabled\": false") && saved.contains("\"debugHud\": true"), saved);

        minecraft.pressKey(F9);
        minecraft.tick();
        assertEquals(0, AlraTorClient.runtimeOrNull().benchmarkSnapshot().enabled().samples());
        // Resetting the benchmark changes no config value, so the file must still be exactly what
        // the toggles saved.
        assertEquals(saved, Files.readString(TestClient.configFile(configDir)));
    }

    @Test
    void debugHudDrawsSixLinesOnlyWhenOnAndNotHidden() throws IOException {
        Minecraft minecraft = TestClient.fabric(configDir, "", null);
        // The HUD is off by default, so a frame draws no text.
        minecraft.runFrame();
        assertTrue(minecraft.gui.lastFrame().texts().isEmpty());

        minecraft.pressKey(F8);
        minecraft.tick();
        minecraft.runFrame();
        List<String> lines = minecraft.gui.lastFrame().texts();
        assertEquals(6, lines.size());
        // The first line reads F:1 R:0 even though no entity was spawned. The fifth and sixth
        // lines report gain collecting and atlas use out of 256.
        assertTrue(lines.get(0).startsWith("AlraTor  F:1 R:0"), lines.get(0));
        assertTrue(lines.get(4).startsWith("Gain collecting ON/OFF"), lines.get(4));
        assertTrue(lines.get(5).startsWith("Atlas 0/256"), lines.get(5));
        assertEquals(1, minecraft.gui.lastFrame().fills().size());

        // Hiding the game HUD must also hide the debug lines, even while debugHud stays on.
        minecraft.gui.hud.setHidden(true);
        minecraft.runFrame();
        assertTrue(minecraft.gui.lastFrame().texts().isEmpty());
    }
}
