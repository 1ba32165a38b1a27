/*
 * Builds the Cloth Config settings screen for the client-side entity LOD options, bound to the one
 * shared config object that AlraTorClient.config() returns. create makes a builder and calls one
 * helper per category. Each helper seeds its entries from the config's current field values and
 * takes reset targets from a freshly constructed EntityLodConfig. Each entry's save consumer
 * writes its value straight back into that shared object, and the saving runnable then hands it to
 * AlraTorClient.saveAndApplyConfig. The compatibility and diagnostics categories hold read-only
 * text filled in once, when the screen is built, from the runtime if one exists.
 */
package dev.alrator.entitylod.client.config;

import dev.alrator.entitylod.client.AlraTorClient;
import dev.alrator.entitylod.client.runtime.AlraTorMetrics;
import dev.alrator.entitylod.client.runtime.AlraTorRuntime;
import dev.alrator.entitylod.config.EntityLodConfig;
import dev.alrator.entitylod.config.LodMode;

import java.util.Locale;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Static-only factory; no instance is ever created, and all state lives in the shared config
 * object and the DEFAULTS instance.
 */
public final class AlraTorConfigScreen {
    /**
     * A fresh config whose field values serve only as the reset-to-default targets for every
     * entry, so the defaults shown here are whatever EntityLodConfig's field initializers produce.
     * It is read, never written, and it is separate from the live config, so resetting an entry
     * never touches user settings until save.
     */
    private static final EntityLodConfig DEFAULTS = new EntityLodConfig();

    /**
     * Private so the class stays a holder of static helpers.
     */
    private AlraTorConfigScreen() {
    }

    /**
     * Called each time the screen is opened, so every entry starts from the config's values at
     * that moment. The returned screen goes back to parent when closed.
     */
    public static Screen create(Screen parent) {
        // The live shared instance. The entries keep their edited values themselves and only write
        // into this object through their save consumers, so cancelling the screen leaves it
        // unchanged.
        EntityLodConfig config = AlraTorClient.config();
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(text("title"))
                .setDoesConfirmSave(true);
        ConfigEntryBuilder entries = builder.entryBuilder();

        // Categories appear as tabs in the order they are created here, so reordering these calls
        // reorders the tabs. Only the first five categories receive the config; the last two show
        // text and edit nothing.
        addGeneral(builder.getOrCreateCategory(text("category.general")), entries, config);
        addDistances(builder.getOrCreateCategory(text("category.distances")), entries, config);
        addEntity2d(builder.getOrCreateCategory(text("category.entity2d")), entries, config);
        addEntityGroups(builder.getOrCreateCategory(text("category.entity_groups")), entries, config);
        addPerformance(builder.getOrCreateCategory(text("category.performance")), entries, config);
        addCompatibility(builder.getOrCreateCategory(text("category.compatibility")), entries);
        addDiagnostics(builder.getOrCreateCategory(text("category.diagnostics")), entries);

        // Runs once per save, after the entries have pushed their values into the shared config,
        // so saveAndApplyConfig sees the full set of edits at once rather than one field at a
        // time.
        builder.setSavingRunnable(AlraTorClient::saveAndApplyConfig);
        return builder.build();
    }

    /**
     * Top-level switches, the LOD mode, the target frame rate and the debug HUD toggle.
     */
    private static void addGeneral(
            ConfigCategory category, ConfigEntryBuilder entries, EntityLodConfig config) {
        category.addEntry(entries.startBooleanToggle(text("enabled"), config.enabled)
                .setDefaultValue(DEFAULTS.enabled)
                .setTooltip(text("enabled.tooltip"))
                .setSaveConsumer(value -> config.enabled = value)
                .build());
        // The label for each constant comes from its name, lowercased with Locale.ROOT so the key
        // does not change under locales with unusual case rules. For example, a constant named X_Y
        // looks up config.entitylod_alrator.mode.x_y. Adding a LodMode constant therefore also
        // needs a matching translation key.
        category.addEntry(entries.startEnumSelector(text("mode"), LodMode.class, config.mode)
                .setDefaultValue(DEFAULTS.mode)
                .setEnumNameProvider(value -> text("mode." + value.name().toLowerCase(Locale.ROOT)))
                .setTooltip(text("mode.tooltip"))
                .setSaveConsumer(value -> config.mode = value)
                .build());
        // The slider runs from 20 to 240 and shows its value with a unit, so 60 is displayed as
        // "60 FPS"; the stored value is the plain int.
        category.addEntry(entries.startIntSlider(text("target_fps"), config.targetFps, 20, 240)
                .setDefaultValue(DEFAULTS.targetFps)
                .setTextGetter(value -> Component.literal(value + " FPS"))
                .setTooltip(text("target_fps.tooltip"))
                .setSaveConsumer(value -> config.targetFps = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("debug_hud"), config.debugHud)
                .setDefaultValue(DEFAULTS.debugHud)
                .setTooltip(text("debug_hud.tooltip"))
                .setSaveConsumer(value -> config.debugHud = value)
                .build());
    }

    /**
     * Distance thresholds as double fields. Each has its own fixed min and max, and the minimums
     * rise from 8 to 16 through the chain of fields. The bounds are checked per field only: for
     * example, a full distance of 200 and a reduced distance of 150 are both inside their own
     * ranges here.
     */
    private static void addDistances(ConfigCategory category, ConfigEntryBuilder entries, EntityLodConfig config) {
        category.addEntry(entries.startDoubleField(text("minimum_full_distance"), config.minimumFullDistance)
                .setDefaultValue(DEFAULTS.minimumFullDistance).setMin(8.0).setMax(64.0)
                .setTooltip(text("minimum_full_distance.tooltip"))
                .setSaveConsumer(value -> config.minimumFullDistance = value).build());
        category.addEntry(entries.startDoubleField(text("full_distance"), config.fullDistance)
                .setDefaultValue(DEFAULTS.fullDistance).setMin(8.0).setMax(256.0)
                .setTooltip(text("full_distance.tooltip"))
                .setSaveConsumer(value -> config.fullDistance = value).build());
        // The minimum of 9.0 is one above the 8.0 floor of the two fields before it.
        category.addEntry(entries.startDoubleField(text("reduced_distance"), config.reducedDistance)
                .setDefaultValue(DEFAULTS.reducedDistance).setMin(9.0).setMax(512.0)
                .setTooltip(text("reduced_distance.tooltip"))
                .setSaveConsumer(value -> config.reducedDistance = value).build());
        category.addEntry(entries.startDoubleField(text("impostor_distance"), config.impostorDistance)
                .setDefaultValue(DEFAULTS.impostorDistance).setMin(10.0).setMax(1024.0)
                .setTooltip(text("impostor_distance.tooltip"))
                .setSaveConsumer(value -> config.impostorDistance = value).build());
        category.addEntry(entries.startDoubleField(text("entity2d_distance"), config.entity2dDistance)
                .setDefaultValue(DEFAULTS.entity2dDistance).setMin(16.0).setMax(2048.0)
                .setTooltip(text("entity2d_distance.tooltip"))
                .setSaveConsumer(value -> config.entity2dDistance = value).build());
        // The only distance field that allows 0.0. Its upper limit of 64 is far below those of the
        // other distances.
        category.addEntry(entries.startDoubleField(text("entity2d_transition_distance"), config.entity2dTransitionDistance)
                .setDefaultValue(DEFAULTS.entity2dTransitionDistance).setMin(0.0).setMax(64.0)
                .setTooltip(text("entity2d_transition_distance.tooltip"))
                .setSaveConsumer(value -> config.entity2dTransitionDistance = value).build());
    }

    /**
     * Options for the flat 2D and quad impostor rendering: feature toggles, impostor capture
     * sizes, and which extra render parts are kept or suppressed.
     */
    private static void addEntity2d(ConfigCategory category, ConfigEntryBuilder entries, EntityLodConfig config) {
        // A non-editable text line placed first so the notice sits above the controls. It has no
        // save consumer and changes nothing in the config.
        category.addEntry(entries.startTextDescription(text("entity2d.notice")).build());
        category.addEntry(entries.startBooleanToggle(text("entity2d_enabled"), config.entity2dEnabled)
                .setDefaultValue(DEFAULTS.entity2dEnabled)
                .setTooltip(text("entity2d_enabled.tooltip"))
                .setSaveConsumer(value -> config.entity2dEnabled = value).build());
        category.addEntry(entries.startBooleanToggle(text("quad_impostors_enabled"), config.quadImpostorsEnabled)
                .setDefaultValue(DEFAULTS.quadImpostorsEnabled)
                .setTooltip(text("quad_impostors_enabled.tooltip"))
                .setSaveConsumer(value -> config.quadImpostorsEnabled = value).build());
        category.addEntry(entries.startBooleanToggle(text("entity2d_face_camera"), config.entity2dFaceCamera)
                .setDefaultValue(DEFAULTS.entity2dFaceCamera)
                .setTooltip(text("entity2d_face_camera.tooltip"))
                .setSaveConsumer(value -> config.entity2dFaceCamera = value).build());
        // Very small range, from 0.005 to 0.25. The field is a double field, not a slider, so the
        // user types the exact value.
        category.addEntry(entries.startDoubleField(text("entity2d_thickness"), config.entity2dThickness)
                .setDefaultValue(DEFAULTS.entity2dThickness).setMin(0.005).setMax(0.25)
                .setTooltip(text("entity2d_thickness.tooltip"))
                .setSaveConsumer(value -> config.entity2dThickness = value).build());
        category.addEntry(entries.startBooleanToggle(text("entity2d_vanilla_only"), config.entity2dVanillaOnly)
                .setDefaultValue(DEFAULTS.entity2dVanillaOnly)
                .setTooltip(text("entity2d_vanilla_only.tooltip"))
                .setSaveConsumer(value -> config.entity2dVanillaOnly = value).build());
        category.addEntry(entries.startBooleanToggle(text("entity2d_per_group_distances"), config.entity2dPerGroupDistances)
                .setDefaultValue(DEFAULTS.entity2dPerGroupDistances)
                .setTooltip(text("entity2d_per_group_distances.tooltip"))
                .setSaveConsumer(value -> config.entity2dPerGroupDistances = value).build());
        // Integer slider from 1 to 16. The slider cannot produce 0 or a negative count.
        category.addEntry(entries.startIntSlider(text("impostor_angle_count"), config.impostorAngleCount, 1, 16)
                .setDefaultValue(DEFAULTS.impostorAngleCount)
                .setTooltip(text("impostor_angle_count.tooltip"))
                .setSaveConsumer(value -> config.impostorAngleCount = value).build());
        // Capped at 8, half the range of the angle count slider above.
        category.addEntry(entries.startIntSlider(text("impostor_animation_frames"), config.impostorAnimationFrames, 1, 8)
                .setDefaultValue(DEFAULTS.impostorAnimationFrames)
                .setTooltip(text("impostor_animation_frames.tooltip"))
                .setSaveConsumer(value -> config.impostorAnimationFrames = value).build());
        // 32 to 256 px per impostor. The px suffix is display text only; the saved value is the
        // bare int.
        category.addEntry(entries.startIntSlider(text("impostor_resolution"), config.impostorResolution, 32, 256)
                .setDefaultValue(DEFAULTS.impostorResolution)
                .setTextGetter(value -> Component.literal(value + " px"))
                .setTooltip(text("impostor_resolution.tooltip"))
                .setSaveConsumer(value -> config.impostorResolution = value).build());
        // Atlas side length from 256 to 2048 px. Its minimum of 256 equals the largest allowed
        // impostor resolution.
        category.addEntry(entries.startIntSlider(text("impostor_atlas_size"), config.impostorAtlasSize, 256, 2048)
                .setDefaultValue(DEFAULTS.impostorAtlasSize)
                .setTextGetter(value -> Component.literal(value + " px"))
                .setTooltip(text("impostor_atlas_size.tooltip"))
                .setSaveConsumer(value -> config.impostorAtlasSize = value).build());
        category.addEntry(entries.startBooleanToggle(text("entity2d_suppress_layers"), config.entity2dSuppressLayers)
                .setDefaultValue(DEFAULTS.entity2dSuppressLayers)
                .setTooltip(text("entity2d_suppress_layers.tooltip"))
                .setSaveConsumer(value -> config.entity2dSuppressLayers = value).build());
        category.addEntry(entries.startBooleanToggle(text("preserve_important_visual_layers"), config.preserveImportantVisualLayers)
                .setDefaultValue(DEFAULTS.preserveImportantVisualLayers)
                .setTooltip(text("preserve_important_visual_layers.tooltip"))
                .setSaveConsumer(value -> config.preserveImportantVisualLayers = value).build());
        category.addEntry(entries.startBooleanToggle(text("entity2d_suppress_shadows"), config.entity2dSuppressShadows)
                .setDefaultValue(DEFAULTS.entity2dSuppressShadows)
                .setTooltip(text("entity2d_suppress_shadows.tooltip"))
                .setSaveConsumer(value -> config.entity2dSuppressShadows = value).build());
        category.addEntry(entries.startBooleanToggle(text("entity2d_suppress_name_tags"), config.entity2dSuppressNameTags)
                .setDefaultValue(DEFAULTS.entity2dSuppressNameTags)
                .setTooltip(text("entity2d_suppress_name_tags.tooltip"))
                .setSaveConsumer(value -> config.entity2dSuppressNameTags = value).build());
        category.addEntry(entries.startBooleanToggle(text("preserve_sheep_wool"), config.preserveSheepWool)
                .setDefaultValue(DEFAULTS.preserveSheepWool)
                .setTooltip(text("preserve_sheep_wool.tooltip"))
                .setSaveConsumer(value -> config.preserveSheepWool = value).build());
    }

    /**
     * Each of the seven entity groups gets a toggle followed by its distance field, in that order,
     * through the two shared helpers. The key passed to each helper is both the label key and the
     * base of its tooltip key. Each lambda captures the live config, so a group's values are
     * written only on save.
     */
    private static void addEntityGroups(ConfigCategory category, ConfigEntryBuilder entries, EntityLodConfig config) {
        addGroupToggle(category, entries, "entity2d_passive", config.entity2dPassiveMobs,
                DEFAULTS.entity2dPassiveMobs, value -> config.entity2dPassiveMobs = value);
        addGroupDistance(category, entries, "entity2d_passive_distance", config.entity2dPassiveDistance,
                DEFAULTS.entity2dPassiveDistance, value -> config.entity2dPassiveDistance = value);
        addGroupToggle(category, entries, "entity2d_hostile", config.entity2dHostileMobs,
                DEFAULTS.entity2dHostileMobs, value -> config.entity2dHostileMobs = value);
        addGroupDistance(category, entries, "entity2d_hostile_distance", config.entity2dHostileDistance,
                DEFAULTS.entity2dHostileDistance, value -> config.entity2dHostileDistance = value);
        addGroupToggle(category, entries, "entity2d_ambient", config.entity2dAmbientMobs,
                DEFAULTS.entity2dAmbientMobs, value -> config.entity2dAmbientMobs = value);
        addGroupDistance(category, entries, "entity2d_ambient_distance", config.entity2dAmbientDistance,
                DEFAULTS.entity2dAmbientDistance, value -> config.entity2dAmbientDistance = value);
        addGroupToggle(category, entries, "entity2d_water", config.entity2dWaterMobs,
                DEFAULTS.entity2dWaterMobs, value -> config.entity2dWaterMobs = value);
        addGroupDistance(category, entries, "entity2d_water_distance", config.entity2dWaterDistance,
                DEFAULTS.entity2dWaterDistance, value -> config.entity2dWaterDistance = value);
        addGroupToggle(category, entries, "entity2d_villagers", config.entity2dVillagers,
                DEFAULTS.entity2dVillagers, value -> config.entity2dVillagers = value);
        // The key spells villager in the singular while the toggle above uses villagers, so
        // translation files must use exactly these two spellings.
        addGroupDistance(category, entries, "entity2d_villager_distance", config.entity2dVillagerDistance,
                DEFAULTS.entity2dVillagerDistance, value -> config.entity2dVillagerDistance = value);
        addGroupToggle(category, entries, "entity2d_armor_stands", config.entity2dArmorStands,
                DEFAULTS.entity2dArmorStands, value -> config.entity2dArmorStands = value);
        addGroupDistance(category, entries, "entity2d_armor_stand_distance", config.entity2dArmorStandDistance,
                DEFAULTS.entity2dArmorStandDistance, value -> config.entity2dArmorStandDistance = value);
        addGroupToggle(category, entries, "entity2d_misc", config.entity2dMiscEntities,
                DEFAULTS.entity2dMiscEntities, value -> config.entity2dMiscEntities = value);
        addGroupDistance(category, entries, "entity2d_misc_distance", config.entity2dMiscDistance,
                DEFAULTS.entity2dMiscDistance, value -> config.entity2dMiscDistance = value);
        // A free-form string field. Nothing here checks its format; the string is stored exactly
        // as typed.
        category.addEntry(entries.startStrField(text("entity2d_entity_overrides"), config.entity2dEntityOverrides)
                .setDefaultValue(DEFAULTS.entity2dEntityOverrides)
                .setTooltip(text("entity2d_entity_overrides.tooltip"))
                .setSaveConsumer(value -> config.entity2dEntityOverrides = value).build());
    }

    /**
     * Update rates, adaptive-tuning timings, memory and time budgets, and rendering toggles.
     * Sliders that take hz or milliseconds share those two formatters, so their units are shown
     * the same way.
     */
    private static void addPerformance(ConfigCategory category, ConfigEntryBuilder entries, EntityLodConfig config) {
        category.addEntry(entries.startIntSlider(text("reduced_update_hz"), config.reducedUpdateHz, 1, 60)
                .setDefaultValue(DEFAULTS.reducedUpdateHz).setTextGetter(AlraTorConfigScreen::hz)
                .setTooltip(text("reduced_update_hz.tooltip"))
                .setSaveConsumer(value -> config.reducedUpdateHz = value).build());
        category.addEntry(entries.startIntSlider(text("impostor_update_hz"), config.impostorUpdateHz, 1, 30)
                .setDefaultValue(DEFAULTS.impostorUpdateHz).setTextGetter(AlraTorConfigScreen::hz)
                .setTooltip(text("impostor_update_hz.tooltip"))
                .setSaveConsumer(value -> config.impostorUpdateHz = value).build());
        // The label key says far_update_hz while the field it edits is farImpostorUpdateHz.
        category.addEntry(entries.startIntSlider(text("far_update_hz"), config.farImpostorUpdateHz, 1, 20)
                .setDefaultValue(DEFAULTS.farImpostorUpdateHz).setTextGetter(AlraTorConfigScreen::hz)
                .setTooltip(text("far_update_hz.tooltip"))
                .setSaveConsumer(value -> config.farImpostorUpdateHz = value).build());
        // Typed double from 0.02 to 0.5.
        category.addEntry(entries.startDoubleField(text("adaptive_deadband"), config.adaptiveDeadband)
                .setDefaultValue(DEFAULTS.adaptiveDeadband).setMin(0.02).setMax(0.5)
                .setTooltip(text("adaptive_deadband.tooltip"))
                .setSaveConsumer(value -> config.adaptiveDeadband = value).build());
        // This entry and the three after it set no tooltip, so they show only their label.
        category.addEntry(entries.startIntSlider(text("evaluation_ms"), config.adaptiveEvaluationMillis, 100, 5000)
                .setDefaultValue(DEFAULTS.adaptiveEvaluationMillis).setTextGetter(AlraTorConfigScreen::milliseconds)
                .setSaveConsumer(value -> config.adaptiveEvaluationMillis = value).build());
        category.addEntry(entries.startIntSlider(text("cooldown_ms"), config.transitionCooldownMillis, 250, 10000)
                .setDefaultValue(DEFAULTS.transitionCooldownMillis).setTextGetter(AlraTorConfigScreen::milliseconds)
                .setSaveConsumer(value -> config.transitionCooldownMillis = value).build());
        category.addEntry(entries.startIntSlider(text("benchmark_frames"), config.benchmarkWindowFrames, 120, 3600)
                .setDefaultValue(DEFAULTS.benchmarkWindowFrames)
                .setSaveConsumer(value -> config.benchmarkWindowFrames = value).build());
        // The display text shows the value as MiB, from 32 to 2048.
        category.addEntry(entries.startIntSlider(text("cache_budget"), config.cacheBudgetMegabytes, 32, 2048)
                .setDefaultValue(DEFAULTS.cacheBudgetMegabytes)
                .setTextGetter(value -> Component.literal(value + " MiB"))
                .setSaveConsumer(value -> config.cacheBudgetMegabytes = value).build());
        // The suffix "us" stands for microseconds, which matches the field name
        // captureBudgetMicros. The range is 100 to 5000.
        category.addEntry(entries.startIntSlider(text("capture_budget"), config.captureBudgetMicros, 100, 5000)
                .setDefaultValue(DEFAULTS.captureBudgetMicros)
                .setTextGetter(value -> Component.literal(value + " us"))
                .setTooltip(text("capture_budget.tooltip"))
                .setSaveConsumer(value -> config.captureBudgetMicros = value).build());
        category.addEntry(entries.startBooleanToggle(text("preserve_player_layers"), config.preservePlayerLayersAtReduced)
                .setDefaultValue(DEFAULTS.preservePlayerLayersAtReduced)
                .setTooltip(text("preserve_player_layers.tooltip"))
                .setSaveConsumer(value -> config.preservePlayerLayersAtReduced = value).build());
        category.addEntry(entries.startBooleanToggle(text("quad_impostors_with_shaders"), config.quadImpostorsWithShaders)
                .setDefaultValue(DEFAULTS.quadImpostorsWithShaders)
                .setTooltip(text("quad_impostors_with_shaders.tooltip"))
                .setSaveConsumer(value -> config.quadImpostorsWithShaders = value).build());
        category.addEntry(entries.startBooleanToggle(text("impostor_cast_shadows"), config.impostorCastShadows)
                .setDefaultValue(DEFAULTS.impostorCastShadows)
                .setTooltip(text("impostor_cast_shadows.tooltip"))
                .setSaveConsumer(value -> config.impostorCastShadows = value).build());
    }

    /**
     * Shows the runtime's compatibility label as text. It is read once when the screen is built,
     * so it does not update while the screen stays open.
     */
    private static void addCompatibility(ConfigCategory category, ConfigEntryBuilder entries) {
        // The runtime may not exist yet, so a null check is needed here before any use of it.
        AlraTorRuntime runtime = AlraTorClient.runtimeOrNull();
        // The fallback string is a plain literal, not a translation key, so it is shown
        // untranslated even though it goes into a translatable line.
        String profile = runtime == null ? "Unavailable" : runtime.compatibility().compactLabel();
        // The full key is written out here rather than built with text() because the profile label
        // has to be passed in as a format argument.
        category.addEntry(entries.startTextDescription(Component.translatable(
                "config.entitylod_alrator.compatibility.profile", profile)).build());
        category.addEntry(entries.startTextDescription(text("compatibility.guard")).build());
        category.addEntry(entries.startTextDescription(text("compatibility.shader_notice")).build());
    }

    /**
     * Shows the runtime metrics as a one-time snapshot taken when the screen opens. If there is no
     * runtime, the category shows a single notice and nothing else.
     */
    private static void addDiagnostics(ConfigCategory category, ConfigEntryBuilder entries) {
        AlraTorRuntime runtime = AlraTorClient.runtimeOrNull();
        if (runtime == null) {
            category.addEntry(entries.startTextDescription(text("diagnostics.unavailable")).build());
            // Stops early so no metrics call is ever made on a null runtime.
            return;
        }
        AlraTorMetrics metrics = runtime.metrics();
        // The four tier counts are passed in the order full, reduced, impostor, far impostor. The
        // translation string's placeholders must follow that order, or the numbers will appear
        // under the wrong labels.
        category.addEntry(entries.startTextDescription(Component.translatable(
                "config.entitylod_alrator.diagnostics.tiers", metrics.full(), metrics.reduced(),
                metrics.impostor(), metrics.farImpostor())).build());
        category.addEntry(entries.startTextDescription(Component.translatable(
                "config.entitylod_alrator.diagnostics.entity2d", metrics.entity2d())).build());
        // Six arguments mix metrics with per-frame and atlas values read straight from the
        // runtime. The per-frame values show only the frame that was current when the screen was
        // built.
        category.addEntry(entries.startTextDescription(Component.translatable(
                "config.entitylod_alrator.diagnostics.impostor_atlas", metrics.quadImpostors(),
                runtime.impostorCapturesThisFrame(), runtime.impostorFallbacksThisFrame(),
                runtime.impostorAtlasEntries(), runtime.impostorAtlasCapacity(),
                runtime.impostorAtlasEvictions())).build());
        // Passes the cached render-state count together with cache hits and misses. The hit rate
        // is not computed here; the translation gets only the raw counts.
        category.addEntry(entries.startTextDescription(Component.translatable(
                "config.entitylod_alrator.diagnostics.cache", runtime.cachedRenderStates(),
                metrics.cacheHits(), metrics.cacheMisses())).build());
        // A single compatibility-fallback counter, taken at the same moment as the lines above.
        category.addEntry(entries.startTextDescription(Component.translatable(
                "config.entitylod_alrator.diagnostics.fallbacks", metrics.compatibilityFallbacks()))
                .build());
    }

    /**
     * Used for every group toggle. It builds the tooltip key as key + ".tooltip", so each group
     * key needs both translations. The caller supplies the current value, the default and the
     * setter, which keeps this helper free of any config field names.
     */
    private static void addGroupToggle(
            ConfigCategory category,
            ConfigEntryBuilder entries,
            String key,
            boolean value,
            boolean defaultValue,
            Consumer<Boolean> saveConsumer) {
        category.addEntry(entries.startBooleanToggle(text(key), value)
                .setDefaultValue(defaultValue)
                .setTooltip(text(key + ".tooltip"))
                .setSaveConsumer(saveConsumer)
                .build());
    }

    /**
     * Every group distance gets the same fixed range of 16 to 2048, the same as entity2dDistance.
     * Changing these bounds changes them for all seven groups at once.
     */
    private static void addGroupDistance(
            ConfigCategory category,
            ConfigEntryBuilder entries,
            String key,
            double value,
            double defaultValue,
            Consumer<Double> saveConsumer) {
        category.addEntry(entries.startDoubleField(text(key), value)
                .setDefaultValue(defaultValue).setMin(16.0).setMax(2048.0)
                .setTooltip(text(key + ".tooltip"))
                .setSaveConsumer(saveConsumer)
                .build());
    }

    /**
     * Formats slider values as, for example, "30 Hz". It is display text only and plain, not
     * translated.
     */
    private static Component hz(int value) {
        return Component.literal(value + " Hz");
    }

    /**
     * Formats slider values as, for example, "500 ms", used by the evaluation and cooldown
     * sliders.
     */
    private static Component milliseconds(int value) {
        return Component.literal(value + " ms");
    }

    /**
     * Adds the shared key prefix, so text("enabled") looks up config.entitylod_alrator.enabled.
     * Lines that need format arguments build the same prefix inline instead, because this helper
     * takes no arguments.
     */
    private static Component text(String key) {
        return Component.translatable("config.entitylod_alrator." + key);
    }
}
