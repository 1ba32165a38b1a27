/*
 * Registers this mod's own pages in Sodium's options screen, and skips all of them when
 * SodiumIntegrationPolicy, given whether Sodium is loaded, says not to. Each option is bound to a
 * field of the client's EntityLodConfig through setter and getter lambdas. Those lambdas resolve
 * the config through config() on every call. Every option uses the shared STORAGE handler, so
 * Sodium hands changes to AlraTorClient.saveAndApplyConfig. Config fields stored as fractions or
 * as doubles are shown on integer sliders through the rounding scale helpers. A further page that
 * opens a separate config screen is added only when the policy approves, given whether Sodium and
 * Cloth Config are loaded.
 */
package dev.alrator.entitylod.client.config;

import dev.alrator.entitylod.client.AlraTorClient;
import dev.alrator.entitylod.config.EntityLodConfig;
import dev.alrator.entitylod.config.LodMode;
import dev.alrator.entitylod.config.SodiumIntegrationPolicy;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.ControlValueFormatter;
import net.caffeinemc.mods.sodium.api.config.structure.BooleanOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.IntegerOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Native Sodium Options page registered through Sodium's public API.
 */
@SuppressWarnings("UnstableApiUsage")
public final class AlraTorSodiumConfig implements ConfigEntryPoint {
    /**
     * Namespace of every option Identifier and middle segment of every translation key, so the ids
     * made by id() and the keys made by text() share one prefix.
     */
    private static final String MOD_ID = "entitylod_alrator";
    /**
     * Mod ids passed to FabricLoader.isModLoaded. Their results feed both SodiumIntegrationPolicy
     * checks in registerConfigLate.
     */
    private static final String SODIUM_MOD_ID = "sodium";
    private static final String CLOTH_CONFIG_MOD_ID = "cloth-config";
    /**
     * A freshly constructed config whose field values become each option's default. config() also
     * returns this same instance when the client has no config, so bindings then read and write
     * these fields.
     */
    private static final EntityLodConfig DEFAULTS = new EntityLodConfig();
    /**
     * Every option built here shares this handler, so any change goes through
     * AlraTorClient.saveAndApplyConfig.
     */
    private static final StorageEventHandler STORAGE = AlraTorClient::saveAndApplyConfig;
    /**
     * Formatters turn a slider's integer into its on-screen label. COUNT shows the bare number,
     * and the others append a unit suffix, so 64 under BLOCKS reads "64 blocks".
     */
    private static final ControlValueFormatter COUNT =
            value -> Component.literal(Integer.toString(value));
    private static final ControlValueFormatter BLOCKS =
            value -> Component.literal(value + " blocks");
    private static final ControlValueFormatter FRAMES_PER_SECOND =
            value -> Component.literal(value + " FPS");
    private static final ControlValueFormatter HERTZ =
            value -> Component.literal(value + " Hz");
    private static final ControlValueFormatter MILLISECONDS =
            value -> Component.literal(value + " ms");
    private static final ControlValueFormatter MICROSECONDS =
            value -> Component.literal(value + " us");
    private static final ControlValueFormatter PIXELS =
            value -> Component.literal(value + " px");
    private static final ControlValueFormatter MEBIBYTES =
            value -> Component.literal(value + " MiB");
    private static final ControlValueFormatter PERCENT =
            value -> Component.literal(value + "%");
    /**
     * Pairs with sliders that hold thousandths. The value is divided by 1000 and printed with
     * three decimals under Locale.ROOT, so the separator is a dot in every locale; 125 is shown as
     * "0.125".
     */
    private static final ControlValueFormatter THICKNESS =
            value -> Component.literal(String.format(Locale.ROOT, "%.3f", value / 1000.0));

    /**
     * Sodium calls this with its builder. When the native-options policy returns false, nothing is
     * registered and no other method here runs.
     */
    @Override
    public void registerConfigLate(ConfigBuilder builder) {
        FabricLoader loader = FabricLoader.getInstance();
        if (!SodiumIntegrationPolicy.shouldRegisterNativeOptions(loader.isModLoaded(SODIUM_MOD_ID))) {
            return;
        }

        // Adds the five option pages in this order. Each page helper uses the same builder to
        // create its page, groups and options.
        ModOptionsBuilder options = builder.registerOwnModOptions()
                .addPage(generalPage(builder))
                .addPage(distancePage(builder))
                .addPage(entity2dPage(builder))
                .addPage(entityGroupPage(builder))
                .addPage(performancePage(builder));

        // The optional page is decided separately from the native pages. It depends on both Sodium
        // and Cloth Config being loaded, as judged by SodiumIntegrationPolicy.
        if (SodiumIntegrationPolicy.shouldRegisterExternalPage(
                loader.isModLoaded(SODIUM_MOD_ID),
                loader.isModLoaded(CLOTH_CONFIG_MOD_ID))) {
            // This page holds no options; Sodium calls openConfigScreen with its current screen as
            // the parent.
            options.addPage(builder.createExternalPage()
                    .setName(text("sodium.page.advanced"))
                    .setScreenConsumer(AlraTorSodiumConfig::openConfigScreen));
        }
    }

    /**
     * The mode option is built inline because no helper here creates enum options. It still sets
     * STORAGE itself so that mode changes are saved like the rest. Its labels come from modeName,
     * and target FPS is a 20 to 240 slider with step 1.
     */
    private static OptionPageBuilder generalPage(ConfigBuilder builder) {
        return builder.createOptionPage().setName(text("category.general"))
                .addOptionGroup(builder.createOptionGroup().setName(text("category.general"))
                        .addOption(toggle(builder, "enabled", DEFAULTS.enabled,
                                value -> config().enabled = value,
                                () -> config().enabled))
                        .addOption(builder.createEnumOption(id("mode"), LodMode.class)
                                .setName(text("mode")).setTooltip(text("mode.tooltip"))
                                .setElementNameProvider(AlraTorSodiumConfig::modeName)
                                .setDefaultValue(DEFAULTS.mode)
                                .setBinding(value -> config().mode = value,
                                        () -> config().mode)
                                .setStorageHandler(STORAGE))
                        .addOption(slider(builder, "target_fps", 20, 240, 1,
                                FRAMES_PER_SECOND, DEFAULTS.targetFps,
                                value -> config().targetFps = value,
                                () -> config().targetFps))
                        .addOption(toggle(builder, "debug_hud", DEFAULTS.debugHud,
                                value -> config().debugHud = value,
                                () -> config().debugHud)));
    }

    /**
     * All these config fields are doubles, so each goes through distance(), which rounds to whole
     * blocks. Ranges are 0 to 2048, except entity2d_distance, which starts at 1, and the
     * transition distance, which is capped at 64.
     */
    private static OptionPageBuilder distancePage(ConfigBuilder builder) {
        return builder.createOptionPage().setName(text("category.distances"))
                .addOptionGroup(builder.createOptionGroup().setName(text("category.distances"))
                        .addOption(distance(builder, "minimum_full_distance", 0, 2_048,
                                DEFAULTS.minimumFullDistance,
                                value -> config().minimumFullDistance = value,
                                () -> config().minimumFullDistance))
                        .addOption(distance(builder, "full_distance", 0, 2_048,
                                DEFAULTS.fullDistance,
                                value -> config().fullDistance = value,
                                () -> config().fullDistance))
                        .addOption(distance(builder, "reduced_distance", 0, 2_048,
                                DEFAULTS.reducedDistance,
                                value -> config().reducedDistance = value,
                                () -> config().reducedDistance))
                        .addOption(distance(builder, "impostor_distance", 0, 2_048,
                                DEFAULTS.impostorDistance,
                                value -> config().impostorDistance = value,
                                () -> config().impostorDistance))
                        .addOption(distance(builder, "entity2d_distance", 1, 2_048,
                                DEFAULTS.entity2dDistance,
                                value -> config().entity2dDistance = value,
                                () -> config().entity2dDistance))
                        .addOption(distance(builder, "entity2d_transition_distance", 0, 64,
                                DEFAULTS.entity2dTransitionDistance,
                                value -> config().entity2dTransitionDistance = value,
                                () -> config().entity2dTransitionDistance)));
    }

    /**
     * Thickness is a fraction stored as thousandths on a 5 to 250 slider with step 5, which covers
     * 0.005 to 0.250. A config value of 0.1 appears as 100, shown "0.100", and moving one step to
     * 105 writes back 0.105.
     */
    private static OptionPageBuilder entity2dPage(ConfigBuilder builder) {
        return builder.createOptionPage().setName(text("category.entity2d"))
                .addOptionGroup(builder.createOptionGroup().setName(text("category.entity2d"))
                        .addOption(toggle(builder, "entity2d_enabled", DEFAULTS.entity2dEnabled,
                                value -> config().entity2dEnabled = value,
                                () -> config().entity2dEnabled))
                        .addOption(toggle(builder, "quad_impostors_enabled",
                                DEFAULTS.quadImpostorsEnabled,
                                value -> config().quadImpostorsEnabled = value,
                                () -> config().quadImpostorsEnabled))
                        .addOption(toggle(builder, "entity2d_face_camera",
                                DEFAULTS.entity2dFaceCamera,
                                value -> config().entity2dFaceCamera = value,
                                () -> config().entity2dFaceCamera))
                        .addOption(slider(builder, "entity2d_thickness", 5, 250, 5,
                                THICKNESS, thousandths(DEFAULTS.entity2dThickness),
                                value -> config().entity2dThickness = value / 1000.0,
                                () -> thousandths(config().entity2dThickness)))
                        .addOption(toggle(builder, "entity2d_vanilla_only",
                                DEFAULTS.entity2dVanillaOnly,
                                value -> config().entity2dVanillaOnly = value,
                                () -> config().entity2dVanillaOnly))
                        .addOption(toggle(builder, "entity2d_per_group_distances",
                                DEFAULTS.entity2dPerGroupDistances,
                                value -> config().entity2dPerGroupDistances = value,
                                () -> config().entity2dPerGroupDistances)))
                .addOptionGroup(builder.createOptionGroup().setName(text("sodium.group.impostors"))
                        .addOption(slider(builder, "impostor_angle_count", 1, 16, 1,
                                COUNT, DEFAULTS.impostorAngleCount,
                                value -> config().impostorAngleCount = value,
                                () -> config().impostorAngleCount))
                        .addOption(slider(builder, "impostor_animation_frames", 1, 8, 1,
                                COUNT, DEFAULTS.impostorAnimationFrames,
                                value -> config().impostorAnimationFrames = value,
                                () -> config().impostorAnimationFrames))
                        .addOption(slider(builder, "impostor_resolution", 32, 256, 1,
                                PIXELS, DEFAULTS.impostorResolution,
                                value -> config().impostorResolution = value,
                                () -> config().impostorResolution))
                        .addOption(slider(builder, "impostor_atlas_size", 256, 2_048, 1,
                                PIXELS, DEFAULTS.impostorAtlasSize,
                                value -> config().impostorAtlasSize = value,
                                () -> config().impostorAtlasSize)))
                .addOptionGroup(builder.createOptionGroup().setName(text("sodium.group.layers"))
                        .addOption(toggle(builder, "entity2d_suppress_layers",
                                DEFAULTS.entity2dSuppressLayers,
                                value -> config().entity2dSuppressLayers = value,
                                () -> config().entity2dSuppressLayers))
                        .addOption(toggle(builder, "preserve_important_visual_layers",
                                DEFAULTS.preserveImportantVisualLayers,
                                value -> config().preserveImportantVisualLayers = value,
                                () -> config().preserveImportantVisualLayers))
                        .addOption(toggle(builder, "entity2d_suppress_shadows",
                                DEFAULTS.entity2dSuppressShadows,
                                value -> config().entity2dSuppressShadows = value,
                                () -> config().entity2dSuppressShadows))
                        .addOption(toggle(builder, "entity2d_suppress_name_tags",
                                DEFAULTS.entity2dSuppressNameTags,
                                value -> config().entity2dSuppressNameTags = value,
                                () -> config().entity2dSuppressNameTags))
                        .addOption(toggle(builder, "preserve_sheep_wool",
                                DEFAULTS.preserveSheepWool,
                                value -> config().preserveSheepWool = value,
                                () -> config().preserveSheepWool)));
    }

    /**
     * Each entity group gets a toggle followed by its own distance slider from 1 to 2048 blocks.
     * All of them are built through the same toggle and distance helpers as the global settings.
     */
    private static OptionPageBuilder entityGroupPage(ConfigBuilder builder) {
        return builder.createOptionPage().setName(text("category.entity_groups"))
                .addOptionGroup(builder.createOptionGroup().setName(text("category.entity_groups"))
                        .addOption(toggle(builder, "entity2d_passive", DEFAULTS.entity2dPassiveMobs,
                                value -> config().entity2dPassiveMobs = value,
                                () -> config().entity2dPassiveMobs))
                        .addOption(distance(builder, "entity2d_passive_distance", 1, 2_048,
                                DEFAULTS.entity2dPassiveDistance,
                                value -> config().entity2dPassiveDistance = value,
                                () -> config().entity2dPassiveDistance))
                        .addOption(toggle(builder, "entity2d_hostile", DEFAULTS.entity2dHostileMobs,
                                value -> config().entity2dHostileMobs = value,
                                () -> config().entity2dHostileMobs))
                        .addOption(distance(builder, "entity2d_hostile_distance", 1, 2_048,
                                DEFAULTS.entity2dHostileDistance,
                                value -> config().entity2dHostileDistance = value,
                                () -> config().entity2dHostileDistance))
                        .addOption(toggle(builder, "entity2d_ambient", DEFAULTS.entity2dAmbientMobs,
                                value -> config().entity2dAmbientMobs = value,
                                () -> config().entity2dAmbientMobs))
                        .addOption(distance(builder, "entity2d_ambient_distance", 1, 2_048,
                                DEFAULTS.entity2dAmbientDistance,
                                value -> config().entity2dAmbientDistance = value,
                                () -> config().entity2dAmbientDistance))
                        .addOption(toggle(builder, "entity2d_water", DEFAULTS.entity2dWaterMobs,
                                value -> config().entity2dWaterMobs = value,
                                () -> config().entity2dWaterMobs))
                        .addOption(distance(builder, "entity2d_water_distance", 1, 2_048,
                                DEFAULTS.entity2dWaterDistance,
                                value -> config().entity2dWaterDistance = value,
                                () -> config().entity2dWaterDistance))
                        .addOption(toggle(builder, "entity2d_villagers", DEFAULTS.entity2dVillagers,
                                value -> config().entity2dVillagers = value,
                                () -> config().entity2dVillagers))
                        .addOption(distance(builder, "entity2d_villager_distance", 1, 2_048,
                                DEFAULTS.entity2dVillagerDistance,
                                value -> config().entity2dVillagerDistance = value,
                                () -> config().entity2dVillagerDistance))
                        .addOption(toggle(builder, "entity2d_armor_stands",
                                DEFAULTS.entity2dArmorStands,
                                value -> config().entity2dArmorStands = value,
                                () -> config().entity2dArmorStands))
                        .addOption(distance(builder, "entity2d_armor_stand_distance", 1, 2_048,
                                DEFAULTS.entity2dArmorStandDistance,
                                value -> config().entity2dArmorStandDistance = value,
                                () -> config().entity2dArmorStandDistance))
                        .addOption(toggle(builder, "entity2d_misc", DEFAULTS.entity2dMiscEntities,
                                value -> config().entity2dMiscEntities = value,
                                () -> config().entity2dMiscEntities))
                        .addOption(distance(builder, "entity2d_misc_distance", 1, 2_048,
                                DEFAULTS.entity2dMiscDistance,
                                value -> config().entity2dMiscDistance = value,
                                () -> config().entity2dMiscDistance)));
    }

    /**
     * The adaptive deadband is stored as a fraction but edited as a percentage from 2 to 50. A
     * value of 0.1 shows as 10 and "10%", and setting 15 stores 0.15. Division by 100.0 keeps the
     * result a double instead of integer-truncating it. The other sliders bind integer fields
     * directly.
     */
    private static OptionPageBuilder performancePage(ConfigBuilder builder) {
        return builder.createOptionPage().setName(text("category.performance"))
                .addOptionGroup(builder.createOptionGroup().setName(text("sodium.group.update_rates"))
                        .addOption(slider(builder, "reduced_update_hz", 1, 60, 1,
                                HERTZ, DEFAULTS.reducedUpdateHz,
                                value -> config().reducedUpdateHz = value,
                                () -> config().reducedUpdateHz))
                        .addOption(slider(builder, "impostor_update_hz", 1, 30, 1,
                                HERTZ, DEFAULTS.impostorUpdateHz,
                                value -> config().impostorUpdateHz = value,
                                () -> config().impostorUpdateHz))
                        .addOption(slider(builder, "far_update_hz", 1, 20, 1,
                                HERTZ, DEFAULTS.farImpostorUpdateHz,
                                value -> config().farImpostorUpdateHz = value,
                                () -> config().farImpostorUpdateHz)))
                .addOptionGroup(builder.createOptionGroup().setName(text("sodium.group.adaptive"))
                        .addOption(slider(builder, "adaptive_deadband", 2, 50, 1,
                                PERCENT, percent(DEFAULTS.adaptiveDeadband),
                                value -> config().adaptiveDeadband = value / 100.0,
                                () -> percent(config().adaptiveDeadband)))
                        .addOption(slider(builder, "evaluation_ms", 100, 5_000, 1,
                                MILLISECONDS, DEFAULTS.adaptiveEvaluationMillis,
                                value -> config().adaptiveEvaluationMillis = value,
                                () -> config().adaptiveEvaluationMillis))
                        .addOption(slider(builder, "cooldown_ms", 250, 10_000, 1,
                                MILLISECONDS, DEFAULTS.transitionCooldownMillis,
                                value -> config().transitionCooldownMillis = value,
                                () -> config().transitionCooldownMillis)))
                .addOptionGroup(builder.createOptionGroup().setName(text("sodium.group.budgets"))
                        .addOption(slider(builder, "benchmark_frames", 120, 3_600, 1,
                                COUNT, DEFAULTS.benchmarkWindowFrames,
                                value -> config().benchmarkWindowFrames = value,
                                () -> config().benchmarkWindowFrames))
                        .addOption(slider(builder, "cache_budget", 32, 2_048, 1,
                                MEBIBYTES, DEFAULTS.cacheBudgetMegabytes,
                                value -> config().cacheBudgetMegabytes = value,
                                () -> config().cacheBudgetMegabytes))
                        .addOption(slider(builder, "capture_budget", 100, 5_000, 1,
                                MICROSECONDS, DEFAULTS.captureBudgetMicros,
                                value -> config().captureBudgetMicros = value,
                                () -> config().captureBudgetMicros)))
                .addOptionGroup(builder.createOptionGroup().setName(text("category.compatibility"))
                        .addOption(toggle(builder, "preserve_player_layers",
                                DEFAULTS.preservePlayerLayersAtReduced,
                                value -> config().preservePlayerLayersAtReduced = value,
                                () -> config().preservePlayerLayersAtReduced))
                        .addOption(toggle(builder, "quad_impostors_with_shaders",
                                DEFAULTS.quadImpostorsWithShaders,
                                value -> config().quadImpostorsWithShaders = value,
                                () -> config().quadImpostorsWithShaders))
                        .addOption(toggle(builder, "impostor_cast_shadows",
                                DEFAULTS.impostorCastShadows,
                                value -> config().impostorCastShadows = value,
                                () -> config().impostorCastShadows)));
    }

    /**
     * Shared builder for boolean options. The key yields the id, the name key and a tooltip key
     * with ".tooltip" appended. The binding's setter and getter run against whatever config()
     * returns at call time.
     */
    private static BooleanOptionBuilder toggle(ConfigBuilder builder, String key,
            boolean defaultValue, Consumer<Boolean> setter, Supplier<Boolean> getter) {
        return builder.createBooleanOption(id(key))
                .setName(text(key)).setTooltip(text(key + ".tooltip"))
                .setDefaultValue(defaultValue)
                .setBinding(setter, getter)
                .setStorageHandler(STORAGE);
    }

    /**
     * Shared builder for integer options. Minimum, maximum and step go to setRange; the formatter
     * only changes the label, not the stored value. Defaults passed in must already be on the
     * slider's integer scale.
     */
    private static IntegerOptionBuilder slider(ConfigBuilder builder, String key,
            int minimum, int maximum, int step, ControlValueFormatter formatter,
            int defaultValue, Consumer<Integer> setter, Supplier<Integer> getter) {
        return builder.createIntegerOption(id(key))
                .setName(text(key)).setTooltip(text(key + ".tooltip"))
                .setRange(minimum, maximum, step)
                .setValueFormatter(formatter)
                .setDefaultValue(defaultValue)
                .setBinding(setter, getter)
                .setStorageHandler(STORAGE);
    }

    /**
     * Adapts a double-valued config field to an integer slider with step 1 and block labels. The
     * default and the getter are rounded through blocks(), and the setter widens the chosen int
     * back to double.
     */
    private static IntegerOptionBuilder distance(ConfigBuilder builder, String key,
            int minimum, int maximum, double defaultValue,
            DoubleConsumer setter,
            DoubleSupplier getter) {
        // A stored 64.6 is read as 65 blocks; leaving it at 65 and saving writes 65.0. Fractional
        // distances therefore become whole numbers once written through this option.
        return slider(builder, key, minimum, maximum, 1, BLOCKS, blocks(defaultValue),
                value -> setter.accept(value.intValue()), () -> blocks(getter.getAsDouble()))
                .setTooltip(text(key + ".tooltip"));
    }

    /**
     * Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2. The long it returns
     * is narrowed to int.
     */
    private static int blocks(double value) {
        return (int) Math.round(value);
    }

    /**
     * Scales a fraction to thousandths for the thickness slider; 0.125 becomes 125, and Math.round
     * removes floating error such as 0.1249999.
     */
    private static int thousandths(double value) {
        return (int) Math.round(value * 1_000.0);
    }

    /**
     * Scales a fraction to whole percent for the deadband slider; 0.1 becomes 10.
     */
    private static int percent(double value) {
        return (int) Math.round(value * 100.0);
    }

    /**
     * Looked up on every binding call rather than captured once, so options always act on the
     * instance AlraTorClient currently holds. When that is null, they act on DEFAULTS instead.
     */
    private static EntityLodConfig config() {
        EntityLodConfig configured = AlraTorClient.config();
        return configured == null ? DEFAULTS : configured;
    }

    /**
     * Forms the translation key from the constant's name, lowercased with Locale.ROOT so
     * locale-specific case rules cannot change the key. The result is
     * config.entitylod_alrator.mode.<name in lowercase>.
     */
    private static Component modeName(LodMode mode) {
        return text("mode." + mode.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Produces ids such as entitylod_alrator:target_fps, which keeps the keys of different options
     * unique within this mod's namespace.
     */
    private static Identifier id(String key) {
        return Identifier.fromNamespaceAndPath(MOD_ID, key);
    }

    /**
     * Builds config.entitylod_alrator.<key>. For example, the target_fps tooltip key is
     * config.entitylod_alrator.target_fps.tooltip.
     */
    private static Component text(String key) {
        return Component.translatable("config." + MOD_ID + "." + key);
    }

    /**
     * Replaces the current screen with the one from AlraTorConfigScreen.create, passing the Sodium
     * screen along as its parent.
     */
    private static void openConfigScreen(Screen parent) {
        Minecraft.getInstance().setScreen(AlraTorConfigScreen.create(parent));
    }
}
