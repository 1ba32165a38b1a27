// The example: does the host's part. Starts the stand-in client with the mod (through Fabric, or
// NeoForge with --neoforge), puts the entities given as type@distance in the level, runs frames and
// ticks, presses the keys given (F7, F8, F9), opens the config screens, changes an option given as
// key=value, and prints what was drawn, the HUD lines and the config file.
package stubs.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.caffeinemc.mods.sodium.api.config.structure.ExternalPageBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.PageBuilder;
import net.caffeinemc.mods.sodium.client.gui.SodiumOptionsGUI;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class Example {
    private static final String MOD_ID = "entitylod_alrator";

    private Example() {
    }

    public static void main(String[] args) throws IOException {
        boolean neoForge = List.of(args).contains("--neoforge");
        Path configDir = Path.of(System.getProperty("game.configDir", "run/config"));
        System.setProperty("game.configDir", configDir.toString());
        System.setProperty("game.mods", System.getProperty("game.mods", "sodium,cloth-config"));
        Minecraft minecraft = neoForge ? ModLoader.launchClient() : KnotClient.launch();

        List<Entity> entities = new ArrayList<>();
        List<Integer> keys = new ArrayList<>();
        List<String> changes = new ArrayList<>();
        for (String arg : args) {
            if (arg.contains("@")) {
                String[] parts = arg.split("@");
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(parts[0]));
                entities.add(minecraft.spawn(type, Double.parseDouble(parts[1]), 0.0, 0.0));
            } else if (arg.matches("F[1-9]")) {
                keys.add(289 + Integer.parseInt(arg.substring(1)));
            } else if (arg.contains("=")) {
                changes.add(arg);
            }
        }
        for (int frame = 0; frame < 3; frame++) {
            minecraft.tick();
            minecraft.runFrame();
        }
        keys.forEach(minecraft::pressKey);
        minecraft.tick();
        minecraft.runFrame();

        System.out.println("== Drawn in the last frame");
        for (int index = 0; index < entities.size(); index++) {
            Entity entity = entities.get(index);
            var state = minecraft.gameRenderer.states().get(minecraft.level.entitiesForRendering().indexOf(entity));
            StringBuilder line = new StringBuilder(entity.getType() + " at " + entity.getX() + ":");
            for (SubmitNodeCollector.Draw draw : minecraft.gameRenderer.collector().draws()) {
                if (draw.state() == state) {
                    line.append(String.format(" %s(z %.2f, yaw %.0f%s)", draw.kind(), draw.zScale(), draw.yRot(),
                            draw.vertices() > 0 ? ", " + draw.vertices() + " vertices" : ""));
                }
            }
            System.out.println(line);
        }
        System.out.println("== HUD");
        minecraft.gui.lastFrame().texts().forEach(System.out::println);

        System.out.println("== Config screens");
        Screen cloth = neoForge ? ModList.get().getModContainerById(MOD_ID).orElseThrow()
                .getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(ModList.get().getModContainerById(MOD_ID).orElseThrow(), null) : null;
        if (!neoForge) {
            SodiumOptionsGUI sodium = new SodiumOptionsGUI();
            sodium.lines().stream().filter(text -> text.startsWith("[")).forEach(System.out::println);
            for (PageBuilder page : sodium.pages()) {
                if (page instanceof OptionPageBuilder options) {
                    for (String change : changes) {
                        options.groups().stream().flatMap(group -> group.options().stream())
                                .filter(option -> option.id().getPath().equals(change.split("=")[0]))
                                .forEach(option -> System.out.println("Sodium option " + change + ": "
                                        + (change(option, change.split("=")[1]) ? "changed" : "refused")));
                    }
                } else if (page instanceof ExternalPageBuilder external) {
                    external.open(sodium);
                    cloth = minecraft.screen;
                }
            }
            changes.clear();
        }
        if (cloth instanceof ClothConfigScreen screen) {
            System.out.println(screen.getTitle().getString() + ": " + screen.lines().size() + " lines");
            for (String change : changes) {
                String[] parts = change.split("=");
                AbstractConfigListEntry<?> entry = screen.entryByKey("config." + MOD_ID + "." + parts[0]).orElseThrow();
                set(entry, parts[1]);
                System.out.println("Cloth entry " + change + ": " + (screen.saveAll() ? "saved" : "refused"));
            }
        }
        System.out.println("== " + configDir.resolve(MOD_ID + ".json"));
        System.out.println(Files.readString(configDir.resolve(MOD_ID + ".json")));
    }

    @SuppressWarnings("unchecked")
    private static <V> boolean change(OptionBuilder<V, ?> option, String text) {
        Object current = option.value();
        return option.change((V) parse(current, text));
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(AbstractConfigListEntry<T> entry, String text) {
        entry.setValue((T) parse(entry.getValue(), text));
    }

    private static Object parse(Object current, String text) {
        if (current instanceof Boolean) {
            return Boolean.parseBoolean(text);
        }
        if (current instanceof Integer) {
            return Integer.parseInt(text);
        }
        if (current instanceof Double) {
            return Double.parseDouble(text);
        }
        if (current instanceof Enum<?> value) {
            return Enum.valueOf(value.getDeclaringClass(), text.toUpperCase(java.util.Locale.ROOT));
        }
        return text;
    }
}
