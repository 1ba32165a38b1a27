/*
 * Packs fixed-size impostor captures into one square dynamic texture split into a grid of columns
 * by columns slots, each resolution pixels wide. put copies a captured image into a slot of the
 * CPU-side pixel buffer and marks the atlas dirty, and uploadIfDirty must then be called to push
 * the changes to the GPU. Slots are recycled least-recently-used: get and put both refresh an
 * entry's recency, and once no free slot is left the eldest entry is evicted and its slot reused.
 */
package dev.alrator.entitylod.client.runtime;

import com.mojang.blaze3d.platform.NativeImage;

import dev.alrator.entitylod.runtime.ImpostorProjection;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public final class ImpostorAtlas implements AutoCloseable {
    private static final AtomicLong NEXT_TEXTURE_ID = new AtomicLong();
    private final TextureManager textureManager;
    private final Identifier textureId;
    private final int atlasSize;
    private final int resolution;
    private final int columns;
    /**
     * Access-ordered map: every get or put moves the key to the tail, so the head is the least
     * recently used entry, which acquireSlot evicts.
     */
    private final LinkedHashMap<ImpostorKey, AtlasEntry> slots = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Slot indices held by no entry, queued in ascending order so top-left cells fill first.
     */
    private final ArrayDeque<Integer> freeSlots = new ArrayDeque<>();
    private final DynamicTexture texture;
    private final NativeImage pixels;
    /**
     * Set by put and clear and reset by uploadIfDirty, so several changes cost a single upload.
     */
    private boolean dirty;
    private boolean closed;
    private int evictions;

    public ImpostorAtlas(TextureManager textureManager, int atlasSize, int resolution) {
        this.textureManager = textureManager;
        this.textureId = Identifier.fromNamespaceAndPath("entitylod_alrator", "dynamic/impostor_atlas_" + NEXT_TEXTURE_ID.incrementAndGet());
        this.atlasSize = atlasSize;
        this.resolution = resolution;
        // Integer division drops the remainder: atlasSize 1000 with resolution 128 gives 7 columns
        // and 49 slots, leaving the last 104 pixels of each row and column unused. Below
        // resolution, columns is 0, there are no slots, and the first put throws
        // NoSuchElementException from acquireSlot.
        this.columns = atlasSize / resolution;
        for (int slot = 0; slot < columns * columns; slot++) {
            freeSlots.addLast(slot);
        }
        this.texture = new DynamicTexture("AlraTor impostor atlas", atlasSize, atlasSize, false);
        this.pixels = texture.getPixels();
        // Start fully transparent so empty slots and unused margins sample as clear.
        pixels.fillRect(0, 0, atlasSize, atlasSize, 0);
        textureManager.register(textureId, texture);
        texture.upload();
    }

    public Identifier textureId() {
        return textureId;
    }

    /**
     * Because the map is access-ordered, a hit also marks the key as recently used and moves it
     * away from eviction.
     */
    public Optional<ImpostorSprite> get(ImpostorKey key) {
        AtlasEntry entry = slots.get(key);
        return entry == null ? Optional.empty() : Optional.of(sprite(entry));
    }

    public ImpostorSprite put(ImpostorKey key, CapturedImpostor captured) {
        AtlasEntry existing = slots.get(key);
        // A key already present keeps its slot; only a new key takes a free or evicted slot.
        int slot = existing == null ? acquireSlot() : existing.slot();
        AtlasEntry entry = new AtlasEntry(slot, captured.projection());
        slots.put(key, entry);
        int x = slotX(slot);
        int y = slotY(slot);
        // Clear the whole cell first so a capture smaller than resolution leaves no pixels from
        // the previous occupant.
        pixels.fillRect(x, y, resolution, resolution, 0);
        NativeImage image = captured.image();
        // Larger images are cropped to the cell, keeping their top-left corner.
        int width = Math.min(resolution, image.getWidth());
        int height = Math.min(resolution, image.getHeight());
        for (int iy = 0; iy < height; iy++) {
            for (int ix = 0; ix < width; ix++) {
                pixels.setPixel(x + ix, y + iy, image.getPixel(ix, iy));
            }
        }
        dirty = true;
        return sprite(entry);
    }

    public void uploadIfDirty() {
        if (!dirty) {
            return;
        }
        texture.upload();
        dirty = false;
    }

    public int size() {
        return slots.size();
    }

    public int capacity() {
        return columns * columns;
    }

    public int evictions() {
        return evictions;
    }

    /**
     * Four bytes per pixel; the long cast keeps the product from overflowing int, and 1024 gives
     * 1024 * 1024 * 4 = 4194304.
     */
    public long estimatedBytes() {
        return (long) atlasSize * atlasSize * 4L;
    }

    /**
     * Frees every slot without counting evictions; the cleared pixels reach the GPU on the next
     * uploadIfDirty.
     */
    public void clear() {
        slots.clear();
        freeSlots.clear();
        for (int slot = 0; slot < capacity(); slot++) {
            freeSlots.addLast(slot);
        }
        pixels.fillRect(0, 0, atlasSize, atlasSize, 0);
        dirty = true;
    }

    /**
     * Releases the registered texture id once; later calls return early.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        textureManager.release(textureId);
    }

    private int acquireSlot() {
        Integer free = freeSlots.pollFirst();
        if (free != null) {
            return free;
        }
        // No free slot left: reuse the least recently accessed entry's slot.
        Map.Entry<ImpostorKey, AtlasEntry> eldest = slots.entrySet().iterator().next();
        int slot = eldest.getValue().slot();
        // A later get for the evicted key misses, so the caller has to capture it again.
        slots.remove(eldest.getKey());
        evictions++;
        return slot;
    }

    private ImpostorSprite sprite(AtlasEntry entry) {
        int slot = entry.slot();
        // Half-texel inset keeps sampling from bleeding into neighbouring slots.
        float inset = 0.5f / atlasSize;
        // With atlas 1024, resolution 128 and slot 10 at pixel (256, 128), minU is 0.25 + 0.00049
        // and maxU is 0.375 - 0.00049.
        float minU = (float) slotX(slot) / atlasSize + inset;
        float minV = (float) slotY(slot) / atlasSize + inset;
        float maxU = (float) (slotX(slot) + resolution) / atlasSize - inset;
        float maxV = (float) (slotY(slot) + resolution) / atlasSize - inset;
        return new ImpostorSprite(minU, minV, maxU, maxV, entry.projection());
    }

    /**
     * Slots run left to right and then wrap to the next row: with 8 columns, slot 10 is column 2
     * of row 1.
     */
    private int slotX(int slot) {
        return (slot % columns) * resolution;
    }

    private int slotY(int slot) {
        return (slot / columns) * resolution;
    }

    private record AtlasEntry(int slot, ImpostorProjection projection) {
    }
}
