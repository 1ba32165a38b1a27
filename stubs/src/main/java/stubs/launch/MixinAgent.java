// Stand-in for the loaders' mixin set-up (the loaders are not reachable here): a launch agent
// (-javaagent) that adds the mixin configs named by every fabric.mod.json and
// META-INF/neoforge.mods.toml on the class path and has the real Mixin library apply them as
// classes load. Everything stays in the application class loader.
package stubs.launch;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.fml.loading.ModsToml;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/",
            "com/google/", "org/junit/", "org/apache/maven/", "org/slf4j/", "org/joml/", "stubs/launch/"};

    private MixinAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) {
        MixinBootstrap.init();
        Set<String> configs = new LinkedHashSet<>(FabricLoader.getInstance().getMixinConfigs());
        ModsToml.findAll().forEach(mod -> configs.addAll(mod.mixinConfigs()));
        configs.forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        AgentMixinService.enterPhase(MixinEnvironment.Phase.INIT);
        AgentMixinService.enterPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = AgentMixinService.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || redefined != null || name == null || skipped(name)) {
                    return null;
                }
                String className = name.replace('/', '.');
                try {
                    byte[] transformed = transformer.transformClassBytes(className, className, bytes);
                    return transformed == bytes ? null : transformed;
                } catch (Throwable failure) {
                    // The JVM ignores a transformer's exception, and an empty result, and would load the
                    // class unpatched; bytes without the class-file magic make it throw ClassFormatError instead.
                    System.err.println("Mixin could not transform " + className);
                    failure.printStackTrace();
                    return new byte[8];
                }
            }
        });
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
