// Stand-in for the loader's mixin launch: a java agent that applies the mods' mixin configs with the real Mixin library.
package standin.mixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Run with -javaagent:&lt;stubs jar&gt;. Reads the config of every [[mixins]] entry in each
 * META-INF/neoforge.mods.toml on the class path, then hands every class the application loads to
 * Mixin's transformer. A class whose mixins fail to apply is left undefined (loading it throws),
 * after the Mixin error is printed, so a run never goes on without its mixins.
 */
public final class MixinAgent {
    private static final Pattern CONFIG_LINE = Pattern.compile("^config\\s*=\\s*([\"'])(.*?)\\1");
    private static final String[] SKIPPED_PACKAGES = {
            "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
            "com/google/", "standin/mixin/"
    };
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();
    private static final List<String> CONFIGS = new ArrayList<>();

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        System.setProperty("mixin.bootstrapService", StandInMixinBootstrap.class.getName());
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        // Mixin logs through log4j-api; with no log4j-core here, its plain console logger is asked for outright.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // A missing @Mixin target (not @Pseudo) is an error here, not a warning.
        if (System.getProperty("mixin.debug.strict.targets") == null) {
            System.setProperty("mixin.debug.strict.targets", "true");
        }
        CONFIGS.addAll(readMixinConfigs(ClassLoader.getSystemClassLoader()));
        MixinBootstrap.init();
        for (String config : CONFIGS) Mixins.addConfiguration(config);
        enterDefaultPhase();
        if (CONFIGS.isEmpty()) System.err.println("[standin mixin] no [[mixins]] config in any META-INF/neoforge.mods.toml");
        instrumentation.addTransformer(new Transformer(StandInMixinService.createTransformer()));
    }

    /** Moves Mixin from its start phase to the game's (as a loader does once its launch is set up). */
    private static void enterDefaultPhase() {
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not move Mixin to its DEFAULT phase", e);
        }
    }

    /** The mixin config names the agent found, in class path order. */
    public static List<String> configs() {
        return List.copyOf(CONFIGS);
    }

    /** Names of the classes whose mixins failed to apply (left undefined). */
    public static Set<String> failedClasses() {
        return Set.copyOf(FAILED);
    }

    static List<String> readMixinConfigs(ClassLoader loader) throws IOException {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
                boolean inMixins = false;
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    line = line.trim();
                    if (line.startsWith("[")) {
                        // A table header: only the entries under [[mixins]] name configs.
                        inMixins = line.replace(" ", "").startsWith("[[mixins]]");
                        continue;
                    }
                    Matcher matcher = CONFIG_LINE.matcher(line);
                    if (inMixins && matcher.find() && !configs.contains(matcher.group(2))) {
                        configs.add(matcher.group(2));
                    }
                }
            }
        }
        return configs;
    }

    /**
     * The JVM ignores a transformer's exception and would load the class unmixed, so a failed class
     * gets a class file under another name: defining it throws
     * NoClassDefFoundError "x/Y (wrong name: mixin_apply_failed/x/Y)".
     */
    private static byte[] undefinable(String className) {
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V21, Opcodes.ACC_PUBLIC, "mixin_apply_failed/" + className, null,
                "java/lang/Object", null);
        writer.visitEnd();
        return writer.toByteArray();
    }

    private record Transformer(IMixinTransformer mixin) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || className == null || redefined != null
                    || loader == ClassLoader.getPlatformClassLoader()) {
                return null;
            }
            for (String skipped : SKIPPED_PACKAGES) {
                if (className.startsWith(skipped)) return null;
            }
            String name = className.replace('/', '.');
            if (FAILED.contains(name)) return undefinable(className);
            try {
                byte[] transformed = mixin.transformClass(MixinEnvironment.getCurrentEnvironment(), name, bytes);
                return transformed == bytes ? null : transformed;
            } catch (Throwable error) {
                FAILED.add(name);
                System.err.println("[standin mixin] mixins failed on " + name + "; the class is left undefined:");
                error.printStackTrace();
                return undefinable(className);
            }
        }
    }
}
