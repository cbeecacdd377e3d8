/*
 * Connects Point Blank to the Player Animator library through reflection, so the key type and the
 * registry and associated-data methods are found at run time instead of being bound at compile
 * time. getRegisterFactoryMethod scans the factory registry once and caches both the method and
 * the type of its first parameter. createLocation builds a key of that type, registerFactory hands
 * the key to the registry, and getAnimationLayer passes the same key to a player's associated data
 * to fetch the layer. Cached lookups live in volatile fields and use double-checked locking on the
 * class.
 */
package com.alvavio.pointblank.compat.playeranimator;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

final class PlayerAnimatorBridge {

    /**
     * Cached registerFactory method. It is null until the first lookup and is written only under
     * the class lock.
     */
    private static volatile Method registerFactoryMethod;
    private static volatile Method associatedDataGetMethod;
    /**
     * First parameter type of the cached registerFactory method, which is the key type the
     * registry expects. It is filled by getRegisterFactoryMethod, never on its own.
     */
    private static volatile Class<?> locationType;

    private PlayerAnimatorBridge() {
    }

    /**
     * Builds a key of the registry's key type. It returns the directly built Identifier when that
     * type accepts it. Otherwise it tries fromNamespaceAndPath, then parse and tryParse on
     * "namespace:path", then two-string and one-string public constructors, and the first non-null
     * result wins. For example, ("pointblank", "aim") falls through to parse("pointblank:aim") if
     * fromNamespaceAndPath is absent. It throws if every attempt fails.
     */
    static Object createLocation(String namespace, String path) {
        Class<?> resourceType = getLocationType();
        Identifier defaultId = Identifier.fromNamespaceAndPath(namespace, path);
        // The name comparison also accepts a class named Identifier that is not the same Class
        // object as the one imported here.
        if (resourceType == null
                || resourceType.isInstance(defaultId)
                || resourceType == Identifier.class
                || "net.minecraft.resources.Identifier".equals(resourceType.getName())) {
            return defaultId;
        }

        Object resourceLocation = invokeStatic(resourceType, "fromNamespaceAndPath", new Class<?>[]{String.class, String.class}, namespace, path);
        if (resourceLocation != null) {
            return resourceLocation;
        }

        String fullId = namespace + ":" + path;
        resourceLocation = invokeStatic(resourceType, "parse", new Class<?>[]{String.class}, fullId);
        if (resourceLocation != null) {
            return resourceLocation;
        }

        resourceLocation = invokeStatic(resourceType, "tryParse", new Class<?>[]{String.class}, fullId);
        if (resourceLocation != null) {
            return resourceLocation;
        }

        resourceLocation = construct(resourceType, new Class<?>[]{String.class, String.class}, namespace, path);
        if (resourceLocation != null) {
            return resourceLocation;
        }

        resourceLocation = construct(resourceType, new Class<?>[]{String.class}, fullId);
        if (resourceLocation != null) {
            return resourceLocation;
        }

        throw new IllegalStateException("Unable to construct Player Animator resource type: " + resourceType.getName());
    }

    /**
     * Invokes the discovered method on the shared ANIMATION_DATA_FACTORY instance. The location
     * should come from createLocation so that it matches the method's first parameter type.
     * Checked reflection failures are rethrown unchecked.
     */
    static void registerFactory(Object location, int priority, PlayerAnimationFactory factory) {
        Method method = getRegisterFactoryMethod();
        try {
            method.invoke(PlayerAnimationFactory.ANIMATION_DATA_FACTORY, location, priority, factory);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to register Player Animator layer factory", e);
        }
    }

    /**
     * Returns null for a null key, or when the value stored under the key is not a ModifierLayer.
     * The cast requires a client-side player; any other Player fails with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    static ModifierLayer<IAnimation> getAnimationLayer(Player player, Object location) {
        if (location == null) {
            return null;
        }

        Object data = PlayerAnimationAccess.getPlayerAssociatedData((AbstractClientPlayer) player);
        Method method = getAssociatedDataGetMethod(data.getClass(), location.getClass());
        try {
            Object animation = method.invoke(data, location);
            return animation instanceof ModifierLayer<?> layer ? (ModifierLayer<IAnimation>) layer : null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to resolve Player Animator layer", e);
        }
    }

    /**
     * Calls getRegisterFactoryMethod only for its side effect of filling locationType, and
     * discards the returned method.
     */
    private static Class<?> getLocationType() {
        getRegisterFactoryMethod();
        return locationType;
    }

    private static Method getRegisterFactoryMethod() {
        Method method = registerFactoryMethod;
        if (method != null) {
            return method;
        }

        // Inside the lock the field is read again, so threads that lost the race reuse the first
        // thread's result instead of scanning again.
        synchronized (PlayerAnimatorBridge.class) {
            method = registerFactoryMethod;
            if (method != null) {
                return method;
            }

            Class<?> registryClass = PlayerAnimationFactory.ANIMATION_DATA_FACTORY.getClass();
            // Accepts a public three-argument registerFactory whose third parameter is a supertype
            // or a subtype of PlayerAnimationFactory. If several methods match, the first one in
            // getMethods order wins.
            for (Method candidate : registryClass.getMethods()) {
                if (!"registerFactory".equals(candidate.getName()) || candidate.getParameterCount() != 3) {
                    continue;
                }
                Class<?> thirdArgument = candidate.getParameterTypes()[2];
                if (thirdArgument.isAssignableFrom(PlayerAnimationFactory.class)
                        || PlayerAnimationFactory.class.isAssignableFrom(thirdArgument)) {
                    candidate.setAccessible(true);
                    registerFactoryMethod = candidate;
                    locationType = candidate.getParameterTypes()[0];
                    return candidate;
                }
            }

            throw new IllegalStateException("Unable to find PlayerAnimationFactory#registerFactory method");
        }
    }

    /**
     * The single cache slot is reused only while its parameter fits the key's class. A key of
     * another class triggers a rescan that replaces the slot. The scan prefers a fitting
     * one-argument get. Failing that, it caches the first one-argument get it saw, and it throws
     * only if no one-argument get exists.
     */
    private static Method getAssociatedDataGetMethod(Class<?> dataClass, Class<?> locationClass) {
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
            for (Method candidate : dataClass.getMethods()) {
                if (!"get".equals(candidate.getName()) || candidate.getParameterCount() != 1) {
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

    private static boolean isCompatible(Method method, Class<?> locationClass) {
        if (method.getParameterCount() != 1) {
            return false;
        }
        Class<?> parameterType = method.getParameterTypes()[0];
        // Compatibility is checked in both directions, so a parameter declared as Object accepts
        // any key, and a key class that is a supertype of the parameter is also allowed.
        return parameterType.isAssignableFrom(locationClass) || locationClass.isAssignableFrom(parameterType);
    }

    /**
     * Returns null when the method is missing, when the target throws (wrapped as
     * InvocationTargetException), or when it returns null. In each case createLocation moves on to
     * its next strategy.
     */
    private static Object invokeStatic(Class<?> type, String name, Class<?>[] parameterTypes, Object... args) {
        try {
            Method method = type.getMethod(name, parameterTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Same contract as invokeStatic: a missing constructor or one that throws yields null.
     */
    private static Object construct(Class<?> type, Class<?>[] parameterTypes, Object... args) {
        try {
            Constructor<?> constructor = type.getConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
