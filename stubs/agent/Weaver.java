/*
 * Stand-in for the monitoring agent's weaver (the agent itself can't be had). It reads the mixins of
 * the API on the boot class path, matches them by their annotations against each class as it loads,
 * and weaves them in with ASM.
 */
package agent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.mixins.fusionreactor.IMixinConstants;
import java.mixins.fusionreactor.annotations.IMixinExcludeChecker;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.MethodRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;

/**
 * Only holds the attributes through plain setters and getters: it opens no connection and runs no
 * FTP action, unlike ColdFusion's cfftp tag class, which carries out the requested action when the
 * page runs the tag.
 */
public class Weaver implements ClassFileTransformer, Opcodes {
    private static final String ANNOTATIONS = "Ljava/mixins/fusionreactor/annotations/";
    private static final String PREFIX = IMixinConstants.MIXIN_CONTEXT_PREFIX;

    /** One mixin: its class, the values of its @ClassMatcher, its MIXIN_CLASS_NAME targets. */
    static class Mixin {
        ClassNode node;
        Map<String, Object> matcher = new HashMap<>();
        List<String> targets = new ArrayList<>();
        IMixinExcludeChecker checker;
    }

    final List<Mixin> mixins = new ArrayList<>();
    private final Map<String, ClassNode> supertypes = new ConcurrentHashMap<>();

    public Weaver() throws IOException {
        for (String entry : apiRoots()) {
            for (byte[] bytes : mixinClasses(entry)) {
                ClassNode node = new ClassNode();
                new ClassReader(bytes).accept(node, 0);
                Mixin m = new Mixin();
                m.node = node;
                AnnotationNode matcher = annotation(node.visibleAnnotations, "ClassMatcher");
                if (matcher != null) m.matcher = values(matcher);
                for (FieldNode f : node.fields) {
                    if ((f.name.equals("MIXIN_CLASS_NAME") || f.name.equals("ALT_MIXIN_CLASS_NAME")) && f.value instanceof String) {
                        m.targets.add((String) f.value);
                    }
                }
                if (matcher == null && m.targets.isEmpty()) continue;
                if (node.interfaces.contains("java/mixins/fusionreactor/annotations/IMixinExcludeChecker")) {
                    try {
                        m.checker = (IMixinExcludeChecker) Class.forName(node.name.replace('/', '.'), true, null)
                                .getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
                mixins.add(m);
            }
        }
    }

    /** The boot class path entries (folders or jars) that hold the API, found through one of its classes. */
    private static List<String> apiRoots() throws IOException {
        String marker = "java/mixins/fusionreactor/IMixinConstants.class";
        List<String> roots = new ArrayList<>();
        for (java.net.URL url : Collections.list(ClassLoader.getPlatformClassLoader().getResources(marker))) {
            String path = java.net.URLDecoder.decode(url.getPath(), "UTF-8");
            if (url.getProtocol().equals("jar")) roots.add(new java.net.URL(path.substring(0, path.indexOf("!/"))).getPath());
            else roots.add(path.substring(0, path.length() - marker.length()));
        }
        return roots;
    }

    /** The class files under java/mixins/.../api/ of one boot class path entry. */
    private static List<byte[]> mixinClasses(String entry) throws IOException {
        List<byte[]> out = new ArrayList<>();
        File file = new File(entry);
        if (file.isDirectory()) {
            Path root = file.toPath();
            try (Stream<Path> paths = Files.walk(root.resolve("java/mixins"))) {
                for (Path p : (Iterable<Path>) paths::iterator) {
                    if (isMixinEntry(root.relativize(p).toString().replace(File.separatorChar, '/'))) out.add(Files.readAllBytes(p));
                }
            }
        } else if (file.isFile()) {
            try (JarFile jar = new JarFile(file)) {
                for (java.util.jar.JarEntry e : Collections.list(jar.entries())) {
                    if (isMixinEntry(e.getName())) out.add(read(jar.getInputStream(e)));
                }
            }
        }
        return out;
    }

    private static boolean isMixinEntry(String name) {
        return name.startsWith("java/mixins/") && name.contains("/api/") && name.endsWith(".class");
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> list, String simpleName) {
        if (list != null) {
            for (AnnotationNode a : list) {
                if (a.desc.equals(ANNOTATIONS + simpleName + ";")) return a;
            }
        }
        return null;
    }

    private static Map<String, Object> values(AnnotationNode a) {
        Map<String, Object> map = new HashMap<>();
        if (a != null && a.values != null) {
            for (int i = 0; i < a.values.size(); i += 2) map.put((String) a.values.get(i), a.values.get(i + 1));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Map<String, Object> values, String key) {
        Object v = values.get(key);
        return v == null ? Collections.<String>emptyList() : (List<String>) v;
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || name == null || name.startsWith("java/") || name.startsWith("sun/") || name.startsWith("jdk/")
                || name.startsWith("agent/") || name.startsWith("org/objectweb/asm/")) {
            return null;
        }
        try {
            // Matching reads the class header only; most classes match nothing.
            ClassReader reader = new ClassReader(bytes);
            ClassNode header = new ClassNode();
            reader.accept(header, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            boolean isInterface = (header.access & ACC_INTERFACE) != 0;
            List<Mixin> matched = new ArrayList<>();
            for (Mixin m : mixins) {
                // An interface target only takes the older interface mixins, as a superinterface.
                if ((!isInterface || !m.targets.isEmpty()) && matches(m, header, loader)) matched.add(m);
            }
            if (matched.isEmpty()) return null;
            ClassNode target = new ClassNode();
            reader.accept(target, 0);
            // The mixins' nodes are shared by every weave, so one class is woven at a time.
            synchronized (this) {
                for (Mixin m : matched) {
                    if (isInterface) addInterface(target, m.node.name); else weave(m, target, loader);
                }
            }
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            target.accept(writer);
            return writer.toByteArray();
        } catch (Throwable t) {
            System.err.println("agent: could not weave " + name + ": " + t);
            t.printStackTrace();
            return null;
        }
    }

    boolean matches(Mixin m, ClassNode target, ClassLoader loader) {
        String name = target.name;
        if (!m.targets.isEmpty()) return m.targets.contains(name);
        if (Boolean.FALSE.equals(m.matcher.get("active"))) return false;
        List<String> keys = strings(m.matcher, "systemKey");
        if (!keys.isEmpty() && keys.stream().noneMatch(k -> Boolean.getBoolean("mixin.match." + k))) return false;
        List<String> names = strings(m.matcher, "value");
        if (!names.isEmpty() && names.stream().noneMatch(p -> nameMatches(p, name))) return false;
        List<String> implementz = strings(m.matcher, "implementz");
        if (!implementz.isEmpty() && !implementsAny(target, implementz, loader, new HashSet<>())) return false;
        if (names.isEmpty() && implementz.isEmpty()) return false;
        List<String> packages = strings(m.matcher, "packageRestraint");
        if (!packages.isEmpty() && packages.stream().noneMatch(p -> name.startsWith(p.replace('.', '/')))) return false;
        if (strings(m.matcher, "clazzExcludes").stream().anyMatch(c -> c.replace('.', '/').equals(name))) return false;
        return m.checker == null || !m.checker.isExcluded(name);
    }

    private static boolean nameMatches(String pattern, String name) {
        if (pattern.equals("*")) return true;
        return pattern.endsWith("*") ? name.startsWith(pattern.substring(0, pattern.length() - 1)) : pattern.equals(name);
    }

    private boolean implementsAny(ClassNode c, List<String> patterns, ClassLoader loader, Set<String> seen) {
        if (c == null || !seen.add(c.name)) return false;
        List<String> supers = new ArrayList<>(c.interfaces);
        if (c.superName != null) supers.add(c.superName);
        for (String s : supers) {
            if (patterns.stream().anyMatch(p -> nameMatches(p, s))) return true;
            if (implementsAny(supertype(s, loader), patterns, loader, seen)) return true;
        }
        return false;
    }

    /** A supertype's class, read from its bytes through the loader's resources, never loaded. */
    private ClassNode supertype(String name, ClassLoader loader) {
        String key = System.identityHashCode(loader) + ":" + name;
        ClassNode cached = supertypes.get(key);
        if (cached != null) return cached;
        InputStream in = loader == null ? ClassLoader.getSystemResourceAsStream(name + ".class") : loader.getResourceAsStream(name + ".class");
        if (in == null) return null;
        try {
            ClassNode node = new ClassNode();
            new ClassReader(read(in)).accept(node, ClassReader.SKIP_CODE);
            supertypes.put(key, node);
            return node;
        } catch (IOException e) {
            return null;
        }
    }

    void weave(Mixin m, ClassNode target, ClassLoader loader) {
        ClassNode mixin = m.node;
        boolean isInterface = (mixin.access & ACC_INTERFACE) != 0;
        Object interfaceType = m.matcher.get("interfaceType");
        if (isInterface) {
            addInterface(target, mixin.name);
        } else if (interfaceType instanceof Type && !((Type) interfaceType).getInternalName().endsWith("annotations/ClassMatcher")) {
            addInterface(target, ((Type) interfaceType).getInternalName());
        }
        Map<String, String> names = new HashMap<>();
        names.put(mixin.name, target.name);
        for (FieldNode f : mixin.fields) {
            if (annotation(f.visibleAnnotations, "FieldMixin") != null || annotation(f.invisibleAnnotations, "FieldMixin") != null) {
                target.fields.add(new FieldNode(f.access, f.name, new SimpleRemapper(names).mapDesc(f.desc), null, null));
            }
        }
        List<MethodNode> copied = new ArrayList<>();
        Set<String> renamed = new HashSet<>();
        for (MethodNode mn : mixin.methods) {
            Map<String, Object> getter = values(annotation(mn.visibleAnnotations, "FieldGetter"));
            Map<String, Object> bridged = values(annotation(mn.visibleAnnotations, "BridgedMethod"));
            Map<String, Object> bridgedMixin = values(annotation(mn.visibleAnnotations, "BridgedMixinAnnotation"));
            Map<String, Object> getterMixin = values(annotation(mn.visibleAnnotations, "GetterMixinAnnotation"));
            AnnotationNode mixinMethod = annotation(mn.visibleAnnotations, "MixinMethod");
            AnnotationNode replacer = annotation(mn.visibleAnnotations, "MethodReplacer");
            if (!getter.isEmpty()) {
                addMethod(target, getter(target, loader, mn, (String) getter.get("value")));
            } else if (!getterMixin.isEmpty()) {
                addMethod(target, getter(target, loader, mn, (String) getterMixin.get("fieldName")));
            } else if (!bridged.isEmpty()) {
                String description = (String) bridged.getOrDefault("description", "");
                addMethod(target, bridge(target, loader, mn, (String) bridged.get("value"), description));
            } else if (!bridgedMixin.isEmpty()) {
                addMethod(target, bridge(target, loader, mn, mn.name, (String) bridgedMixin.get("desc")));
            } else if (!isInterface && mixinMethod != null) {
                // Public, as the interface method it implements is.
                MethodNode copy = copy(mn, mixin.name, target.name, mixinMethod);
                copy.access = copy.access & ~(ACC_PRIVATE | ACC_PROTECTED) | ACC_PUBLIC;
                copied.add(addMethod(target, copy));
            } else if (!isInterface && replacer != null) {
                MethodNode copy = copy(mn, mixin.name, target.name, replacer);
                MethodNode original = declared(target, copy.name, copy.desc);
                if (original == null || (original.access & (ACC_ABSTRACT | ACC_NATIVE)) != 0) continue;
                original.name = PREFIX + original.name;
                renamed.add(original.name + original.desc);
                copy.access = original.access;
                copy.exceptions = original.exceptions;
                copied.add(addMethod(target, copy));
            }
        }
        // The mixin's calls to $fr$name reach the target's own renamed original, never an override.
        for (MethodNode mn : copied) {
            for (AbstractInsnNode insn : mn.instructions) {
                if (insn instanceof MethodInsnNode) {
                    MethodInsnNode call = (MethodInsnNode) insn;
                    if (call.getOpcode() != INVOKESTATIC && call.owner.equals(target.name) && renamed.contains(call.name + call.desc)) {
                        call.setOpcode(INVOKESPECIAL);
                        call.itf = false;
                    }
                }
            }
        }
    }

    private static void addInterface(ClassNode target, String name) {
        if (!target.interfaces.contains(name)) target.interfaces.add(name);
    }

    private static MethodNode declared(ClassNode c, String name, String desc) {
        for (MethodNode mn : c.methods) {
            if (mn.name.equals(name) && mn.desc.equals(desc)) return mn;
        }
        return null;
    }

    private static MethodNode addMethod(ClassNode target, MethodNode mn) {
        MethodNode existing = declared(target, mn.name, mn.desc);
        if (existing != null) target.methods.remove(existing);
        target.methods.add(mn);
        return mn;
    }

    /** The mixin method with the mixin's name and the method's own @Mapping pairs remapped. */
    private static MethodNode copy(MethodNode mn, String mixinName, String targetName, AnnotationNode annotation) {
        Map<String, String> names = new HashMap<>();
        names.put(mixinName, targetName);
        Object mappings = values(annotation).get("mappings");
        if (mappings != null) {
            for (Object o : (List<?>) mappings) {
                Map<String, Object> pair = values((AnnotationNode) o);
                names.put((String) pair.get("oldName"), (String) pair.get("newName"));
            }
        }
        SimpleRemapper remapper = new SimpleRemapper(names);
        String[] exceptions = mn.exceptions == null ? null
                : mn.exceptions.stream().map(remapper::map).toArray(String[]::new);
        MethodNode out = new MethodNode(mn.access, mn.name, remapper.mapMethodDesc(mn.desc), null, exceptions);
        MethodNode body = new MethodNode(mn.access, mn.name, mn.desc, null, null);
        body.instructions = mn.instructions;
        body.tryCatchBlocks = mn.tryCatchBlocks;
        body.localVariables = mn.localVariables;
        body.maxLocals = mn.maxLocals;
        body.maxStack = mn.maxStack;
        // The mixin's instructions serve every target: labels left from the last copy must not leak into this one.
        mn.instructions.resetLabels();
        body.accept(new MethodRemapper(out, remapper));
        return out;
    }

    /** Returns the target's field (declared or inherited), cast or boxed to the method's return type. */
    private MethodNode getter(ClassNode target, ClassLoader loader, MethodNode mn, String field) {
        for (ClassNode c = target; c != null; c = c.superName == null ? null : supertype(c.superName, loader)) {
            for (FieldNode f : c.fields) {
                if (!f.name.equals(field)) continue;
                MethodNode g = new MethodNode(ACC_PUBLIC, mn.name, mn.desc, null, null);
                boolean isStatic = (f.access & ACC_STATIC) != 0;
                if (!isStatic) g.instructions.add(new VarInsnNode(ALOAD, 0));
                g.instructions.add(new FieldInsnNode(isStatic ? GETSTATIC : GETFIELD, c.name, f.name, f.desc));
                convert(g.instructions, Type.getType(f.desc), Type.getReturnType(mn.desc));
                g.instructions.add(new InsnNode(Type.getReturnType(mn.desc).getOpcode(IRETURN)));
                return g;
            }
        }
        throw new IllegalStateException("no field " + field + " in " + target.name);
    }

    /** Calls the target's method of that name with the same arguments. */
    private MethodNode bridge(ClassNode target, ClassLoader loader, MethodNode mn, String name, String description) {
        Type[] args = Type.getArgumentTypes(mn.desc);
        for (ClassNode c = target; c != null; c = c.superName == null ? null : supertype(c.superName, loader)) {
            for (MethodNode m : c.methods) {
                boolean fits = description.isEmpty() ? Arrays.equals(Type.getArgumentTypes(m.desc), args) : m.desc.equals(description);
                if (!m.name.equals(name) || !fits) continue;
                MethodNode b = new MethodNode(ACC_PUBLIC, mn.name, mn.desc, null, null);
                boolean isStatic = (m.access & ACC_STATIC) != 0;
                if (!isStatic) b.instructions.add(new VarInsnNode(ALOAD, 0));
                int slot = 1;
                Type[] targetArgs = Type.getArgumentTypes(m.desc);
                for (int i = 0; i < args.length; i++) {
                    b.instructions.add(new VarInsnNode(args[i].getOpcode(ILOAD), slot));
                    slot += args[i].getSize();
                    convert(b.instructions, args[i], targetArgs[i]);
                }
                b.instructions.add(new MethodInsnNode(isStatic ? INVOKESTATIC : INVOKEVIRTUAL, target.name, m.name, m.desc, false));
                convert(b.instructions, Type.getReturnType(m.desc), Type.getReturnType(mn.desc));
                b.instructions.add(new InsnNode(Type.getReturnType(mn.desc).getOpcode(IRETURN)));
                return b;
            }
        }
        throw new IllegalStateException("no method " + name + " in " + target.name);
    }

    /** Converts the value on the stack from one type to another: boxed, unboxed, cast or dropped. */
    private static void convert(InsnList code, Type from, Type to) {
        boolean fromPrimitive = from.getSort() < Type.ARRAY && from.getSort() != Type.VOID;
        boolean toPrimitive = to.getSort() < Type.ARRAY && to.getSort() != Type.VOID;
        if (to.getSort() == Type.VOID) {
            if (from.getSort() != Type.VOID) code.add(new InsnNode(from.getSize() == 2 ? POP2 : POP));
            return;
        }
        if (fromPrimitive && !toPrimitive) {
            Type box = Type.getObjectType(boxName(from));
            code.add(new MethodInsnNode(INVOKESTATIC, box.getInternalName(), "valueOf", "(" + from.getDescriptor() + ")" + box.getDescriptor(), false));
        } else if (!fromPrimitive && toPrimitive) {
            code.add(new TypeInsnNode(CHECKCAST, boxName(to)));
            code.add(new MethodInsnNode(INVOKEVIRTUAL, boxName(to), to.getClassName() + "Value", "()" + to.getDescriptor(), false));
        } else if (!toPrimitive && !to.equals(from) && !to.getInternalName().equals("java/lang/Object")) {
            code.add(new TypeInsnNode(CHECKCAST, to.getInternalName()));
        }
    }

    private static String boxName(Type primitive) {
        switch (primitive.getSort()) {
            case Type.BOOLEAN: return "java/lang/Boolean";
            case Type.CHAR: return "java/lang/Character";
            case Type.INT: return "java/lang/Integer";
            default: return "java/lang/" + primitive.getClassName().substring(0, 1).toUpperCase() + primitive.getClassName().substring(1);
        }
    }
}
