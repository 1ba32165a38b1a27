package dev.alrator.entitylod.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads and writes the config file as JSON of the config's public fields.
 */
public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;

    public ConfigManager(Path file) {
        this.file = file;
    }

    /**
     * Without a file the defaults are validated and written. A file is read and validated, which
     * migrates old schema versions; one that cannot be read or parsed throws.
     */
    public EntityLodConfig load() throws IOException {
        if (Files.notExists(file)) {
            EntityLodConfig config = new EntityLodConfig();
            config.validate();
            save(config);
            return config;
        }
        EntityLodConfig config;
        try (Reader reader = Files.newBufferedReader(file)) {
            config = GSON.fromJson(reader, EntityLodConfig.class);
        } catch (JsonParseException exception) {
            throw new IOException("Malformed configuration file " + file, exception);
        }
        if (config == null) {
            throw new IOException("Empty configuration file " + file);
        }
        config.validate();
        return config;
    }

    /** Writes the file, creating its folder when needed. */
    public void save(EntityLodConfig config) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, GSON.toJson(config));
    }
}
