// Stand-in for the game's client (the game is not reachable here): a level with the player, the
// renderers, key mappings, the open screen, and the host's loop of ticks and frames.
package net.minecraft.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    /**
     * A level and player exist from construction here; in the real client both stay null until a
     * world is joined.
     */
    public Level level = new Level();
    public Player player;
    public Screen screen;
    public final GameRenderer gameRenderer;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final List<Consumer<Minecraft>> endTickListeners = new ArrayList<>();
    private final List<Integer> pressedKeys = new ArrayList<>();

    /** The namespaces are those whose assets are loaded: "minecraft" and the mods' ids. */
    public Minecraft(Collection<String> namespaces) {
        instance = this;
        RenderSystem.initRenderThread();
        Language.load(namespaces);
        player = EntityTypes.PLAYER.create(level);
        level.addFreshEntity(player);
        entityRenderDispatcher.camera = new Camera(player);
        gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public void setScreen(Screen screen) {
        // This stub only stores the screen; the real client also calls the old screen's removed
        // and the new screen's init.
        this.screen = screen;
    }

    public List<KeyMapping> keyMappings() {
        return keyMappings;
    }

    /** Where the loaders hook their end-of-tick events in. */
    public void addEndTickListener(Consumer<Minecraft> listener) {
        endTickListeners.add(listener);
    }

    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.moveTo(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /** A key press, delivered to its key mappings at the next tick. */
    public void pressKey(int key) {
        pressedKeys.add(key);
    }

    public void tick() {
        for (int key : pressedKeys) {
            keyMappings.stream().filter(mapping -> mapping.getKey() == key).forEach(KeyMapping::click);
        }
        pressedKeys.clear();
        level.entitiesForRendering().forEach(Entity::tick);
        endTickListeners.forEach(listener -> listener.accept(this));
    }

    public void runFrame() {
        gameRenderer.extract(DeltaTracker.ONE, true);
        gameRenderer.render(DeltaTracker.ONE, true);
        gui.render(DeltaTracker.ONE);
        RenderSystem.runFencedTasks();
    }

    public void reloadResourcePacks() {
        entityRenderDispatcher.onResourceManagerReload(resourceManager);
    }
}
