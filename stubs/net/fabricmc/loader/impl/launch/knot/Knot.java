// Stand-in for Fabric Loader's Knot: boots Mixin with fabric.mod.json's mixin configs, and loads game and
// mod classes through Mixin's transformer.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.*;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

public class Knot extends ClassLoader {
    private static final List<String> PARENT_PACKAGES = List.of("java.", "javax.", "jdk.", "sun.", "org.spongepowered.",
            "org.objectweb.asm.", "com.google.", "org.slf4j.", "org.lwjgl.", Knot.class.getPackageName() + ".");
    private static IMixinTransformerFactory transformerFactory;
    private static IMixinTransformer transformer;

    private Knot() {
        super(Knot.class.getClassLoader());
    }

    static void launch(MixinEnvironment.Side side, String gameClass, String[] args) throws Throwable {
        MixinBootstrap.init();
        try (InputStreamReader reader = new InputStreamReader(resource("fabric.mod.json"))) {
            // Each entry of the mixins array is read as a plain string with no environment filter,
            // and only the first fabric.mod.json the class path yields is read; Fabric Loader also
            // accepts object entries naming an environment and reads every mod's file.
            JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("mixins").forEach(config -> Mixins.addConfiguration(config.getAsString()));
        }
        MixinEnvironment.getDefaultEnvironment().setSide(side);
        transformer = transformerFactory.createTransformer();
        try {
            new Knot().loadClass(gameClass).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static InputStream resource(String name) {
        return Knot.class.getClassLoader().getResourceAsStream(name);
    }

    private static byte[] classBytes(String name) throws IOException, ClassNotFoundException {
        try (InputStream in = resource(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (PARENT_PACKAGES.stream().anyMatch(name::startsWith)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            try {
                byte[] bytes = transformer.transformClassBytes(name, name, classBytes(name));
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }

    public static class Service extends MixinServiceAbstract implements IClassBytecodeProvider {
        @Override public String getName() { return "Knot"; }
        @Override public boolean isValid() { return true; }
        @Override public IClassProvider getClassProvider() { return null; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() { return List.of(); }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public InputStream getResourceAsStream(String name) { return resource(name); }
        @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
        @Override public ClassNode getClassNode(String name, boolean transform) throws ClassNotFoundException, IOException { return getClassNode(name, transform, 0); }

        @Override
        public ClassNode getClassNode(String name, boolean transform, int readerFlags) throws ClassNotFoundException, IOException {
            ClassNode node = new ClassNode();
            new ClassReader(classBytes(name.replace('/', '.'))).accept(node, readerFlags);
            return node;
        }

        @Override
        public void offer(IMixinInternal internal) {
            if (internal instanceof IMixinTransformerFactory factory) transformerFactory = factory;
            super.offer(internal);
        }

        @Override
        public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
            super.wire(phase, phaseConsumer);
            phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        }
    }

    public static class Properties implements IGlobalPropertyService {
        private final Map<IPropertyKey, Object> values = new HashMap<>();

        record Key(String name) implements IPropertyKey {
        }

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @Override public void setProperty(IPropertyKey key, Object value) { values.put(key, value); }
        @Override public <T> T getProperty(IPropertyKey key) { return getProperty(key, null); }
        @Override public String getPropertyString(IPropertyKey key, String defaultValue) { return Objects.toString(values.get(key), defaultValue); }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(key, defaultValue);
        }
    }
}
