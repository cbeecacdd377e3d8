/*
 * Tests the cache mixin's lookup handler without a mixin runtime. The mixin's bytecode is
 * rewritten with ASM into a subclass of BakedAnimationCache and loaded. The handler is then called
 * by reflection with a callback, as an injection would call it. A dual-wield name such as
 * "reload_dwleft" resolves to the rifle file's "reload", which is reached through a fallback given
 * under its legacy geckolib path. The plain getAnimation finds nothing, and a base name with no
 * entry gives null.
 */
package com.alvavio.pointblank.mixin;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.animation.object.LoopType;
import software.bernie.geckolib.cache.BakedAnimationCache;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.cache.animation.BoneAnimation;
import software.bernie.geckolib.loading.object.BakedAnimations;

class BakedAnimationCacheMixinTest {
    @Test
    void aDualWieldNameFallsBackToItsBaseNameInAFallbackFileUnderItsLegacyPath() throws Exception {
        BakedAnimationCache cache = (BakedAnimationCache) merged(BakedAnimationCacheMixin.class, BakedAnimationCache.class);
        Animation reload = new Animation("reload", 1, LoopType.HOLD_ON_LAST_FRAME, new BoneAnimation[0]);
        // The cache holds baked animations only under the short rifle id. The pistol file has
        // none, so any hit has to come through the fallback.
        cache.cache().put(Identifier.fromNamespaceAndPath("pointblank", "rifle"), new BakedAnimations(Map.of("reload", reload)));
        Identifier pistol = Identifier.fromNamespaceAndPath("pointblank", "pistol");
        // The fallback is a full legacy path. For the lookup to succeed, it has to map to the
        // short rifle key stored above.
        Identifier[] fallbacks = {Identifier.fromNamespaceAndPath("pointblank", "geckolib/animations/rifle.animation.json")};

        assertSame(reload, lookUp(cache, pistol, fallbacks, "reload_dwleft"));
        // Called directly, with no injection applied, the cache's own lookup finds nothing for the
        // suffixed name.
        assertNull(cache.getAnimation(pistol, fallbacks, "reload_dwleft"));
        // The rifle file has no "fire" entry, so the answer is null, yet the callback is still
        // cancelled.
        assertNull(lookUp(cache, pistol, fallbacks, "fire_dwleft"));
    }

    /** Runs the handler as the injection would, and checks it always answers in place of the lookup. */
    private static Animation lookUp(BakedAnimationCache cache, Identifier file, Identifier[] fallbacks, String name) throws Exception {
        Method handler = cache.getClass().getDeclaredMethod("pointblank$silentGetAnimation",
                Identifier.class, Identifier[].class, String.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        // The callback is cancellable, because setting a return value on a CallbackInfoReturnable
        // cancels it.
        CallbackInfoReturnable<Animation> callback = new CallbackInfoReturnable<>("getAnimation", true);
        handler.invoke(cache, file, fallbacks, name, callback);
        assertTrue(callback.isCancelled());
        return callback.getReturnValue();
    }

    /**
     * An instance of the mixin class rebuilt as a subclass of its target, as applying the mixin
     * makes its code part of the target, so that the handler's cast of itself to the target holds.
     */
    private static Object merged(Class<?> mixin, Class<?> target) throws Exception {
        String targetName = Type.getInternalName(target);
        // Flags of 0 copy the stack sizes and frames as they were read. The edits only swap class
        // names, so stack use does not change.
        ClassWriter writer = new ClassWriter(0);
        // The class file is read by its simple name, next to the mixin class in the same package.
        new ClassReader(mixin.getResourceAsStream(mixin.getSimpleName() + ".class")).accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                // Only the superclass changes. The class name, access flags and interfaces stay as
                // they are.
                super.visit(version, access, name, signature, targetName, interfaces);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, descriptor, signature, exceptions)) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String method, String desc, boolean isInterface) {
                        // Only calls to Object's constructor are redirected, which in practice
                        // means the super() call in the constructor. After the rewrite it has to
                        // reach the target's constructor with the same descriptor, or the class
                        // would not verify against its new superclass.
                        boolean superConstructor = opcode == Opcodes.INVOKESPECIAL && method.equals("<init>") && owner.equals("java/lang/Object");
                        super.visitMethodInsn(opcode, superConstructor ? targetName : owner, method, desc, isInterface);
                    }
                };
            }
        }, 0);
        byte[] bytes = writer.toByteArray();
        // A fresh child loader defines the class under the mixin's own name. Its parent is the
        // mixin's loader, so the target and other referenced classes resolve there. The class
        // defined here is distinct from the mixin class already loaded in the parent.
        Class<?> merged = new ClassLoader(mixin.getClassLoader()) {
            Class<?> define() {
                return defineClass(mixin.getName(), bytes, 0, bytes.length);
            }
        }.define();
        // Needs a no-argument constructor, taken from the mixin class as rewritten.
        return merged.getDeclaredConstructor().newInstance();
    }
}
