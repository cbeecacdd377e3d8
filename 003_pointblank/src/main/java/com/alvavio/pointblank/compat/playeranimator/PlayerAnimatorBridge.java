/*
 * Reaches Player Animator's layer registration and per-player layer lookup through reflection, so
 * the resource-location type that registerFactory expects is found at run time. Looking up
 * registerFactory on the factory holder also records that method's first parameter type.
 * createLocation then builds a key of that type by trying static factories and constructors in
 * turn. Callers build a location first, register a factory with it, and later pass the same
 * location to getAnimationLayer. Found methods are cached in volatile static fields, using
 * double-checked locking on the class.
 */
package com.alvavio.pointblank.compat.playeranimator;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_742;

final class PlayerAnimatorBridge {

    /**
     * Null until the first successful scan; set in the same locked block as locationType.
     */
    private static volatile Method registerFactoryMethod;
    /**
     * Kept only while its parameter accepts the current location class; otherwise
     * getAssociatedDataGetMethod rescans and replaces it.
     */
    private static volatile Method associatedDataGetMethod;
    private static volatile Class<?> locationType;

    private PlayerAnimatorBridge() {
    }

    /**
     * Returns a key of the discovered location type. Each reflective attempt yields null on
     * failure, so the next one is tried: fromNamespaceAndPath, parse, tryParse, a two-String
     * constructor, then a one-String constructor.
     */
    static Object createLocation(String namespace, String path) {
        Class<?> type = getLocationType();
        class_2960 identifier = class_2960.method_60655(namespace, path);
        // The vanilla identifier is used as is when the discovered type accepts it, is that
        // identifier class, or carries the other identifier name. For example, if registerFactory
        // takes class_2960, no reflection follows.
        if (type == null || type.isInstance(identifier) || type == class_2960.class
                || "net.minecraft.resources.Identifier".equals(type.getName())) {
            return identifier;
        }

        Object created = invokeStatic(type, "fromNamespaceAndPath", new Class[] { String.class, String.class }, namespace, path);
        if (created != null) {
            return created;
        }

        // Single-string forms get the joined key, for example namespace "a" and path "b" give
        // "a:b".
        String fullPath = namespace + ":" + path;
        created = invokeStatic(type, "parse", new Class[] { String.class }, fullPath);
        if (created != null) {
            return created;
        }

        created = invokeStatic(type, "tryParse", new Class[] { String.class }, fullPath);
        if (created != null) {
            return created;
        }

        created = construct(type, new Class[] { String.class, String.class }, namespace, path);
        if (created != null) {
            return created;
        }

        created = construct(type, new Class[] { String.class }, fullPath);
        if (created != null) {
            return created;
        }

        // Reached only when all five attempts returned null, including a tryParse that returned
        // null.
        throw new IllegalStateException("Unable to construct Player Animator resource type: " + type.getName());
    }

    /**
     * The priority is boxed and passed with the location and factory to the holder instance. The
     * location should come from createLocation so that it matches the discovered parameter type.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static void registerFactory(Object location, int priority, PlayerAnimationFactory factory) {
        Method method = getRegisterFactoryMethod();
        try {
            method.invoke(PlayerAnimationFactory.ANIMATION_DATA_FACTORY, location, priority, factory);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to register Player Animator layer factory", e);
        }
    }

    /**
     * Returns null for a null location, or when the getter's result is not a ModifierLayer. The
     * player must be a class_742, or the cast below throws.
     */
    @SuppressWarnings("unchecked")
    static ModifierLayer<IAnimation> getAnimationLayer(class_1657 player, Object location) {
        if (location == null) {
            return null;
        }

        Object associatedData = PlayerAnimationAccess.getPlayerAssociatedData((class_742) player);
        Method method = getAssociatedDataGetMethod(associatedData.getClass(), location.getClass());
        try {
            Object layer = method.invoke(associatedData, location);
            if (!(layer instanceof ModifierLayer<?> modifierLayer)) {
                return null;
            }
            return (ModifierLayer<IAnimation>) modifierLayer;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to resolve Player Animator layer", e);
        }
    }

    /**
     * Called for its side effect: finding registerFactory also sets locationType.
     */
    private static Class<?> getLocationType() {
        getRegisterFactoryMethod();
        return locationType;
    }

    /**
     * An unlocked fast read comes first, then a re-check under the class lock, so only one thread
     * scans. The first public three-argument registerFactory whose third parameter is related to
     * PlayerAnimationFactory wins. If none is found, the method throws.
     */
    private static Method getRegisterFactoryMethod() {
        Method method = registerFactoryMethod;
        if (method != null) {
            return method;
        }

        synchronized (PlayerAnimatorBridge.class) {
            method = registerFactoryMethod;
            if (method != null) {
                return method;
            }

            Class<?> holderType = PlayerAnimationFactory.ANIMATION_DATA_FACTORY.getClass();
            for (Method candidate : holderType.getMethods()) {
                if (!"registerFactory".equals(candidate.getName())) {
                    continue;
                }
                if (candidate.getParameterCount() != 3) {
                    continue;
                }

                Class<?> factoryType = candidate.getParameterTypes()[2];
                // Both directions are accepted, so the parameter may be declared as a supertype or
                // a subtype of PlayerAnimationFactory.
                if (!factoryType.isAssignableFrom(PlayerAnimationFactory.class) &&
                        !PlayerAnimationFactory.class.isAssignableFrom(factoryType)) {
                    continue;
                }

                candidate.setAccessible(true);
                registerFactoryMethod = candidate;
                locationType = candidate.getParameterTypes()[0];
                return candidate;
            }
        }

        throw new IllegalStateException("Unable to find PlayerAnimationFactory#registerFactory method");
    }

    /**
     * The cache is checked against each call's location class, so a location of another type
     * forces a rescan. The first compatible one-argument get is chosen. Otherwise the first
     * one-argument get is cached as a fallback.
     */
    private static Method getAssociatedDataGetMethod(Class<?> associatedDataClass, Class<?> locationClass) {
        Method method = associatedDataGetMethod;
        if (method != null && isCompatible(method, locationClass)) {
            return method;
        }

        synchronized (PlayerAnimatorBridge.class) {
            method = associatedDataGetMethod;
            if (method != null && isCompatible(method, locationClass)) {
                return method;
            }

            Method fallback = null;
            for (Method candidate : associatedDataClass.getMethods()) {
                if (!"get".equals(candidate.getName())) {
                    continue;
                }
                if (candidate.getParameterCount() != 1) {
                    continue;
                }
                if (isCompatible(candidate, locationClass)) {
                    candidate.setAccessible(true);
                    associatedDataGetMethod = candidate;
                    return candidate;
                }
                if (fallback == null) {
                    fallback = candidate;
                }
            }

            if (fallback == null) {
                throw new IllegalStateException("Unable to find PlayerAnimationAccess associated-data getter");
            }

            fallback.setAccessible(true);
            associatedDataGetMethod = fallback;
            return fallback;
        }
    }

    /**
     * Compatibility holds either way round. For example, a parameter of type Object accepts any
     * location class.
     */
    private static boolean isCompatible(Method method, Class<?> locationClass) {
        if (method.getParameterCount() != 1) {
            return false;
        }
        Class<?> parameterType = method.getParameterTypes()[0];
        return parameterType.isAssignableFrom(locationClass) || locationClass.isAssignableFrom(parameterType);
    }

    /**
     * Returns null when the method is missing or when invocation throws a reflective exception,
     * which wraps the target's own exceptions. A static method that returns null looks the same to
     * createLocation.
     */
    private static Object invokeStatic(Class<?> owner, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Method method = owner.getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Like invokeStatic, any reflective failure becomes null, so createLocation moves on or
     * throws.
     */
    private static Object construct(Class<?> owner, Class<?>[] parameterTypes, Object... args) {
        try {
            Constructor<?> constructor = owner.getConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
