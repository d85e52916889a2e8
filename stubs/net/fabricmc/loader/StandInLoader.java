// Stand-in for Fabric Loader, which is not served here. It does the loader's part for the mod on the class path:
// reads fabric.mod.json and the client mixins of the configs it names, then creates each client entrypoint and calls
// onInitializeClient. Mixins are not woven into classes: a stand-in target method calls inject, which runs each
// @Inject handler whose @Mixin names that class and whose method names that method.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class StandInLoader {
    private record Handler(Object mixin, Method method) {
    }

    /** Keyed by target class name and method name. */
    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();
    private static boolean started = false;

    private StandInLoader() {
    }

    /** Starts the mods once per JVM, as the game starts them once. */
    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        JsonObject mod = read("fabric.mod.json");
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            loadMixins(read(config.getAsString()));
        }
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Object instance = Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
            ((ClientModInitializer) instance).onInitializeClient();
        }
    }

    /** Runs the handlers injected into target's method, each with the method's arguments and a CallbackInfo. */
    public static void inject(Object target, String method, Object... args) {
        Object[] withInfo = Arrays.copyOf(args, args.length + 1);
        withInfo[args.length] = new CallbackInfo(method, false);
        for (Handler handler : HANDLERS.getOrDefault(target.getClass().getName() + "." + method, List.of())) {
            try {
                handler.method().invoke(handler.mixin(), withInfo);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("mixin handler " + handler.method() + " failed", e);
            }
        }
    }

    private static JsonObject read(String resource) throws Exception {
        try (InputStream in = StandInLoader.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException(resource + " is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void loadMixins(JsonObject config) throws Exception {
        String pkg = config.get("package").getAsString();
        for (JsonElement name : config.getAsJsonArray("client")) {
            Class<?> mixin = Class.forName(pkg + "." + name.getAsString());
            Object instance = mixin.getDeclaredConstructor().newInstance();
            for (String target : targets(mixin)) {
                for (Method method : mixin.getDeclaredMethods()) {
                    Inject inject = method.getAnnotation(Inject.class);
                    if (inject == null) continue;
                    method.setAccessible(true);
                    for (String targetMethod : inject.method()) {
                        HANDLERS.computeIfAbsent(target + "." + targetMethod, k -> new ArrayList<>())
                                .add(new Handler(instance, method));
                    }
                }
            }
        }
    }

    /** @Mixin is kept in the class file only, so its target classes are read with ASM. */
    private static List<String> targets(Class<?> mixin) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        for (AnnotationNode annotation : node.invisibleAnnotations) {
            if (!annotation.desc.equals(Type.getDescriptor(Mixin.class))) continue;
            // values alternates names and values; value holds the target classes.
            int at = annotation.values.indexOf("value");
            for (Object target : (List<?>) annotation.values.get(at + 1)) {
                targets.add(((Type) target).getClassName());
            }
        }
        return targets;
    }
}
