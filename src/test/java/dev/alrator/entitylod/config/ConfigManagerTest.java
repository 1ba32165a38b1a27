/*
 * Tests ConfigManager's load and save on temporary files. An absent file is created with defaults,
 * older schemas are migrated and out-of-range values clamped, a current schema keeps its values,
 * and malformed or empty files throw.
 */
package dev.alrator.entitylod.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerTest {
    @TempDir
    Path dir;

    @Test
    void absentFileIsCreatedWithDefaultsAndReadBack() throws IOException {
        // The sub folder does not exist yet, so save must create it before writing.
        Path file = dir.resolve("sub/entitylod_alrator.json");
        EntityLodConfig created = new ConfigManager(file).load();
        assertTrue(Files.exists(file));
        assertEquals(60, created.targetFps);
        created.targetFps = 90;
        new ConfigManager(file).save(created);
        assertEquals(90, new ConfigManager(file).load().targetFps);
    }

    @Test
    void oldSchemaIsMigratedAndValuesClamped() throws IOException {
        Path file = dir.resolve("entitylod_alrator.json");
        // This is schema 4 input. After loading, entity2dDistance is 32.0, entity2dMiscEntities is
        // true and the preset is CUSTOM. targetFps 1000 clamps to 240 and atlas size 768 becomes
        // 512. Both impostor rates come out as 5, equal to reducedUpdateHz. The unknown mode
        // becomes ADAPTIVE, and the null override becomes an empty string.
        Files.writeString(file, """
                {"schemaVersion": 4, "entity2dDistance": 96.0, "preset": "PERFORMANCE", "entity2dMiscEntities": false,
                 "targetFps": 1000, "impostorAtlasSize": 768, "reducedUpdateHz": 5, "impostorUpdateHz": 30,
                 "farImpostorUpdateHz": 9, "mode": "UNKNOWN", "entity2dEntityOverrides": null}""");
        EntityLodConfig config = new ConfigManager(file).load();
        assertEquals(9, config.schemaVersion);
        assertEquals(32.0, config.entity2dDistance);
        assertEquals(LodPreset.CUSTOM, config.preset);
        assertTrue(config.entity2dMiscEntities);
        assertEquals(240, config.targetFps);
        assertEquals(512, config.impostorAtlasSize);
        assertEquals(5, config.impostorUpdateHz);
        assertEquals(5, config.farImpostorUpdateHz);
        assertEquals(LodMode.ADAPTIVE, config.mode);
        assertEquals("", config.entity2dEntityOverrides);
    }

    @Test
    void currentSchemaKeepsItsValuesAndNonFiniteDistancesFallBack() throws IOException {
        Path file = dir.resolve("entitylod_alrator.json");
        // At schema 9 the values 96.0 and BALANCED are kept as written, while NaN for fullDistance
        // falls back to 24.0.
        Files.writeString(file, "{\"schemaVersion\": 9, \"entity2dDistance\": 96.0, \"preset\": \"BALANCED\", \"fullDistance\": NaN}");
        EntityLodConfig config = new ConfigManager(file).load();
        assertEquals(96.0, config.entity2dDistance);
        assertEquals(LodPreset.BALANCED, config.preset);
        assertEquals(24.0, config.fullDistance);
    }

    @Test
    void brokenFileThrows() throws IOException {
        Path file = dir.resolve("entitylod_alrator.json");
        // The truncated object fails to parse, and the empty file parses to null; load turns both
        // into an IOException.
        Files.writeString(file, "{\"targetFps\": ");
        assertThrows(IOException.class, () -> new ConfigManager(file).load());
        Files.writeString(file, "");
        assertThrows(IOException.class, () -> new ConfigManager(file).load());
    }
}
