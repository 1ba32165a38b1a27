/*
 * Fabric client entry point that loads the config, builds the LOD runtime with its benchmark
 * tracker, and registers three key mappings, a per-tick handler and a debug HUD element. All state
 * lives in static fields shared by every method. initialize must run before onClientTick,
 * renderDebugHud or saveAndApplyConfig, since they dereference config, runtime, configManager and
 * benchmark without checks. createKeyMappings must run before onClientTick, which reads the key
 * fields. Key presses flip config flags and only save the file, while saveAndApplyConfig also
 * closes the runtime and rebuilds it from the current config.
 */
package dev.alrator.entitylod.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.alrator.entitylod.client.runtime.CompatibilityProfile;
import dev.alrator.entitylod.client.runtime.AlraTorMetrics;
import dev.alrator.entitylod.client.runtime.AlraTorRuntime;
import dev.alrator.entitylod.config.ConfigManager;
import dev.alrator.entitylod.config.EntityLodConfig;
import dev.alrator.entitylod.runtime.BenchmarkSnapshot;
import dev.alrator.entitylod.runtime.BenchmarkTracker;
import dev.alrator.entitylod.runtime.FrameStats;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AlraTorClient implements ClientModInitializer {

	public static final String MOD_ID = "entitylod_alrator";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	private static EntityLodConfig config;
	private static AlraTorRuntime runtime;
	private static ConfigManager configManager;
	private static BenchmarkTracker benchmark;
	private static Predicate<String> modLoaded;

	private static KeyMapping toggleEnabled;
	private static KeyMapping toggleDebugHud;
	private static KeyMapping resetBenchmark;

	@Override
	public void onInitializeClient() {
		FabricLoader loader = FabricLoader.getInstance();
		// orElseThrow fails startup with NoSuchElementException if no mod container with MOD_ID is
		// found.
		initialize(loader.getConfigDir(), loader::isModLoaded, loader.getModContainer(MOD_ID)
				.orElseThrow().getMetadata().getVersion().getFriendlyString());
		createKeyMappings().forEach(KeyMappingHelper::registerKeyMapping);

		ClientTickEvents.END_CLIENT_TICK.register(AlraTorClient::onClientTick);
		// Added last, so the panel is drawn over earlier HUD elements; renderDebugHud itself
		// decides whether anything appears.
		HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "debug"),
				(graphics, deltaTracker) -> renderDebugHud(graphics));
	}

	/**
	 * The part both starts share: config, runtime and log lines. Mods are detected through the
	 * loader's own test, kept for saveAndApplyConfig.
	 */
	public static void initialize(Path configDir, Predicate<String> modLoaded, String version) {
		// The config file is named after the mod id inside the loader's config directory.
		configManager = new ConfigManager(configDir.resolve(MOD_ID + ".json"));
		// A load failure falls back to in-memory defaults, which are not written back to disk
		// here.
		try {
			config = configManager.load();
		} catch (IOException exception) {
			LOGGER.error("Could not load configuration, using defaults", exception);
			config = new EntityLodConfig();
		}

		AlraTorClient.modLoaded = modLoaded;
		// The profile is detected once here; saveAndApplyConfig detects it again with the stored
		// predicate.
		CompatibilityProfile compatibility = CompatibilityProfile.detect(modLoaded);
		// The tracker is sized from the config and shared with the runtime; rebuilds resize this
		// same instance instead of creating a new one.
		benchmark = new BenchmarkTracker(config.benchmarkWindowFrames);
		runtime = new AlraTorRuntime(config, compatibility, benchmark);

		LOGGER.info("Entity LOD: AlraTor {} initialized", version);
		LOGGER.info("Compatibility profile: {}", compatibility.compactLabel());
	}

	public static EntityLodConfig config() {
		return config;
	}

	public static AlraTorRuntime runtimeOrNull() {
		return runtime;
	}

	public static void saveAndApplyConfig() {
		// Saving comes first, so if it throws, the resize and rebuild are skipped and the old
		// runtime keeps running.
		try {
			configManager.save(config);
			benchmark.resize(config.benchmarkWindowFrames);
			// The old runtime is closed before its replacement is built, so two instances never
			// stay open together.
			if (runtime != null) {
				runtime.close();
			}
			runtime = new AlraTorRuntime(config, CompatibilityProfile.detect(modLoaded), benchmark);
		} catch (IOException exception) {
			LOGGER.error("Could not save and apply configuration", exception);
		}
	}

	/** The three keys; each start registers them with its own loader. */
	public static List<KeyMapping> createKeyMappings() {
		// Defaults are F7 for enabling, F8 for the HUD and F9 for the benchmark reset.
		KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "controls"));
		toggleEnabled = new KeyMapping("key.entitylod_alrator.toggle_enabled",
				InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F7, category);
		toggleDebugHud = new KeyMapping("key.entitylod_alrator.toggle_debug_hud",
				InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F8, category);
		resetBenchmark = new KeyMapping("key.entitylod_alrator.reset_benchmark",
				InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F9, category);
		return List.of(toggleEnabled, toggleDebugHud, resetBenchmark);
	}

	public static void onClientTick(Minecraft minecraft) {
		// The runtime ticks before input is read, so a toggle made here is seen from the next tick
		// on. The runtime holds this same config object, so field changes reach it without a
		// rebuild.
		runtime.onClientTick(minecraft);
		boolean changed = false;
		// Each loop drains every queued click. Two presses in one tick flip the flag twice, which
		// restores the old value, yet still marks the config as changed.
		while (toggleEnabled.consumeClick()) {
			config.enabled = !config.enabled;
			changed = true;
		}
		while (toggleDebugHud.consumeClick()) {
			config.debugHud = !config.debugHud;
			changed = true;
		}
		// A reset touches no config field, so it does not set changed.
		while (resetBenchmark.consumeClick()) {
			runtime.resetBenchmark();
		}
		// The file is written at most once per tick, however many toggles happened.
		if (changed) {
			saveConfig();
		}
	}

	private static void saveConfig() {
		try {
			configManager.save(config);
		} catch (IOException exception) {
			LOGGER.error("Could not save configuration", exception);
		}
	}

	public static void renderDebugHud(GuiGraphicsExtractor graphics) {
		// Nothing is drawn when the HUD flag is off or the game HUD is hidden.
		if (!config.debugHud || Minecraft.getInstance().gui.hud.isHidden()) {
			return;
		}
		AlraTorMetrics metrics = runtime.metrics();
		BenchmarkSnapshot benchmark = runtime.benchmarkSnapshot();
		FrameStats enabled = benchmark.enabled();
		FrameStats disabled = benchmark.disabled();
		String firstLine = "AlraTor  F:" + metrics.full() + " R:" + metrics.reduced()
				+ " I:" + metrics.impostor() + " FI:" + metrics.farImpostor()
				+ " 2D:" + metrics.entity2d() + " Q:" + metrics.quadImpostors()
				+ " L-:" + metrics.suppressedLayers();
		// Hit shows hits over total lookups; for example, 30 hits and 10 misses give "Hit 30/40".
		String secondLine = String.format(Locale.ROOT, "Now %.2fms  EWMA %.1f FPS  Scale %.2f  Hit %d/%d",
				metrics.renderFrameMillis(), fps(runtime.governor().frameTimeEwmaMillis()),
				runtime.governor().scale(), metrics.cacheHits(), metrics.cacheHits() + metrics.cacheMisses());
		String thirdLine = formatProfile("ON ", enabled);
		String fourthLine = formatProfile("OFF", disabled);
		String fifthLine;
		// The gain line appears only once the snapshot has enough ON and OFF samples to compare.
		if (benchmark.comparisonReady()) {
			fifthLine = String.format(Locale.ROOT, "Gain avg %+.1f%%  1%% %+.1f%%  Cache %d  Guard %d  [%s]",
					benchmark.averageFpsGainPercent(), benchmark.onePercentLowGainPercent(),
					runtime.cachedRenderStates(), metrics.compatibilityFallbacks(), runtime.compatibility().compactLabel());
		} else {
			fifthLine = String.format(Locale.ROOT, "Gain collecting ON/OFF  Cache %d  Guard %d  [%s]",
					runtime.cachedRenderStates(), metrics.compatibilityFallbacks(), runtime.compatibility().compactLabel());
		}
		// Bytes are divided by 1,048,576 to give MiB; for example, 3,145,728 bytes shows as 3.0
		// MiB.
		String sixthLine = String.format(Locale.ROOT, "Atlas %d/%d  Capture %d  Fallback %d  Evict %d  %.1f MiB",
				runtime.impostorAtlasEntries(), runtime.impostorAtlasCapacity(),
				runtime.impostorCapturesThisFrame(), runtime.impostorFallbacksThisFrame(),
				runtime.impostorAtlasEvictions(), runtime.impostorAtlasBytes() / 1_048_576.0);

		String[] lines = new String[] {firstLine, secondLine, thirdLine, fourthLine, fifthLine, sixthLine};
		// The panel width follows the widest of the six lines.
		int width = 0;
		for (String line : lines) {
			width = Math.max(width, Minecraft.getInstance().font.width(line));
		}
		// The box starts at x 4, and text at x 8 leaves 4 px of padding on each side. Six rows
		// spaced 10 px apart, from y 8 to 58, fit above the bottom edge at 68. Alpha 0x99 makes
		// the black box semi-transparent.
		graphics.fill(4, 4, 12 + width, 68, 0x99000000);
		graphics.text(Minecraft.getInstance().font, firstLine, 8, 8, 0xFFFFFFFF);
		graphics.text(Minecraft.getInstance().font, secondLine, 8, 18, 0xFFB7F7C2);
		graphics.text(Minecraft.getInstance().font, thirdLine, 8, 28, 0xFF86E7A6);
		graphics.text(Minecraft.getInstance().font, fourthLine, 8, 38, 0xFFF0C674);
		graphics.text(Minecraft.getInstance().font, fifthLine, 8, 48, 0xFFB8C7E0);
		graphics.text(Minecraft.getInstance().font, sixthLine, 8, 58, 0xFF77D9E8);
	}

	private static String formatProfile(String label, FrameStats stats) {
		return String.format(Locale.ROOT, "%s  avg %.1f FPS  1%% %.1f FPS  n=%d",
				label, stats.averageFps(), stats.onePercentLowFps(), stats.samples());
	}

	private static double fps(double frameMillis) {
		// A non-positive average shows 0 FPS instead of Infinity or a negative value; for example,
		// 16 ms gives 62.5 FPS.
		return frameMillis <= 0.0 ? 0.0 : 1000.0 / frameMillis;
	}
}
