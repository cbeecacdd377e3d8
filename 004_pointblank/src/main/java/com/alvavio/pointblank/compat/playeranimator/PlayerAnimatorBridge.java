/*
 * Reaches the Player Animator library only through reflection, so that animation layer factories
 * can be registered and a player's modifier layer fetched at runtime. Each lookup is cached lazily
 * in a volatile static field, using double-checked locking on the class monitor. The factory
 * singleton is resolved first, then its three-argument registerFactory method, whose parameter
 * types fix the location type and the factory interface that the later steps use. createLocation
 * builds a key of that type, registerFactory wraps a PlayerAnimationLayerFactory in a proxy of the
 * interface, and getAnimationLayer reads the same key back from the player's associated data.
 */
package com.alvavio.pointblank.compat.playeranimator;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

final class PlayerAnimatorBridge {

    private static final String PLAYER_ANIMATION_FACTORY_CLASS = "dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory";
    private static final String PLAYER_ANIMATION_ACCESS_CLASS = "dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess";

    private static volatile Method registerFactoryMethod;
    private static volatile Method playerAssociatedDataMethod;
    private static volatile Method associatedDataGetMethod;
    private static volatile Class<?> locationType;
    private static volatile Class<?> animationFactoryType;
    private static volatile Object animationDataFactory;

    private PlayerAnimatorBridge() {
    }

    /**
     * Tries each strategy in turn and returns the first non-null result: the built-in Identifier,
     * static fromNamespaceAndPath, static parse and then tryParse on the joined id, then a
     * two-String and a one-String constructor. If all of them fail it throws. For example,
     * ("pointblank", "aim") gives a fullId of "pointblank:aim" for the single-string attempts.
     */
    static Object createLocation(String namespace, String id) {
        Class<?> resourceType = getLocationType();
        Identifier builtIn = Identifier.fromNamespaceAndPath(namespace, id);
        // A null type means the library's factory could not be loaded, so the built-in Identifier
        // is returned as a usable key.
        if (resourceType == null
                || resourceType.isInstance(builtIn)
                || resourceType == Identifier.class
                || "net.minecraft.resources.Identifier".equals(resourceType.getName())) {
            return builtIn;
        }

        // invokeStatic and construct turn reflective failures into null, which lets the chain fall
        // through to the next strategy instead of aborting.
        Object location = invokeStatic(resourceType, "fromNamespaceAndPath", new Class<?>[]{String.class, String.class}, namespace, id);
        if (location != null) {
            return location;
        }

        String fullId = namespace + ":" + id;
        location = invokeStatic(resourceType, "parse", new Class<?>[]{String.class}, fullId);
        if (location != null) {
            return location;
        }

        location = invokeStatic(resourceType, "tryParse", new Class<?>[]{String.class}, fullId);
        if (location != null) {
            return location;
        }

        location = construct(resourceType, new Class<?>[]{String.class, String.class}, namespace, id);
        if (location != null) {
            return location;
        }

        location = construct(resourceType, new Class<?>[]{String.class}, fullId);
        if (location != null) {
            return location;
        }

        throw new IllegalStateException("Unable to construct Player Animator resource type: " + resourceType.getName());
    }

    /**
     * Does nothing when the library's factory, its method or the proxy cannot be resolved. The int
     * priority is boxed by the varargs call, and Method.invoke unboxes it again.
     */
    static void registerFactory(Object location, int priority, PlayerAnimationLayerFactory factory) {
        Method method = getRegisterFactoryMethod();
        Object dataFactory = getAnimationDataFactory();
        Object factoryInstance = createFactoryProxy(factory);
        if (method == null || dataFactory == null || factoryInstance == null) {
            return;
        }
        try {
            // A failure inside the library's registerFactory arrives as InvocationTargetException
            // and is rethrown wrapped.
            method.invoke(dataFactory, location, priority, factoryInstance);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Failed to register Player Animator layer factory", exception);
        }
    }

    /**
     * Returns null for a null location, for a non-client player, when associated data is missing,
     * or when the getter returns something other than a ModifierLayer. The cast is unchecked
     * because the generic argument is erased at runtime.
     */
    @SuppressWarnings("unchecked")
    static ModifierLayer<IAnimation> getAnimationLayer(Player player, Object location) {
        if (location == null) {
            return null;
        }
        if (!(player instanceof AbstractClientPlayer abstractClientPlayer)) {
            return null;
        }

        Object associatedData = getPlayerAssociatedData(abstractClientPlayer);
        if (associatedData == null) {
            return null;
        }

        // The getter is chosen by the location's runtime class, so the key must be the same object
        // kind that createLocation produced.
        Method getMethod = getAssociatedDataGetMethod(associatedData.getClass(), location.getClass());
        try {
            Object layer = getMethod.invoke(associatedData, location);
            if (layer instanceof ModifierLayer<?> modifierLayer) {
                return (ModifierLayer<IAnimation>) modifierLayer;
            }
            return null;
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Failed to resolve Player Animator layer", exception);
        }
    }

    /**
     * Returns null if PlayerAnimationAccess cannot be loaded. It throws if the class loads but has
     * no one-argument getPlayerAssociatedData, and in that case nothing is cached, so each call
     * scans again.
     */
    private static Object getPlayerAssociatedData(AbstractClientPlayer player) {
        Method staticMethod = playerAssociatedDataMethod;
        if (staticMethod == null) {
            synchronized (PlayerAnimatorBridge.class) {
                staticMethod = playerAssociatedDataMethod;
                if (staticMethod == null) {
                    try {
                        Class<?> accessClass = Class.forName(PLAYER_ANIMATION_ACCESS_CLASS);
                        for (Method method : accessClass.getMethods()) {
                            if ("getPlayerAssociatedData".equals(method.getName()) && method.getParameterCount() == 1) {
                                method.setAccessible(true);
                                playerAssociatedDataMethod = method;
                                staticMethod = method;
                                break;
                            }
                        }
                    } catch (ClassNotFoundException | LinkageError exception) {
                        return null;
                    }
                }
            }
        }

        if (staticMethod == null) {
            throw new IllegalStateException("Unable to find PlayerAnimationAccess#getPlayerAssociatedData method");
        }

        try {
            // The method is static, so the receiver is null and the player is its only argument.
            return staticMethod.invoke(null, player);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Failed to read Player Animator associated data", exception);
        }
    }

    /**
     * Depends on a side effect: getRegisterFactoryMethod fills locationType. The result stays null
     * only when the data factory is unavailable.
     */
    private static Class<?> getLocationType() {
        getRegisterFactoryMethod();
        return locationType;
    }

    /**
     * Returns null when the data factory cannot be loaded. It throws when the factory exists but
     * exposes no public three-parameter registerFactory. The first matching method wins.
     */
    private static Method getRegisterFactoryMethod() {
        Method method = registerFactoryMethod;
        if (method != null) {
            return method;
        }
        synchronized (PlayerAnimatorBridge.class) {
            if (registerFactoryMethod != null) {
                return registerFactoryMethod;
            }
            Object dataFactory = getAnimationDataFactory();
            if (dataFactory == null) {
                return null;
            }
            Class<?> dataFactoryClass = dataFactory.getClass();
            for (Method candidate : dataFactoryClass.getMethods()) {
                if ("registerFactory".equals(candidate.getName()) && candidate.getParameterCount() == 3) {
                    candidate.setAccessible(true);
                    registerFactoryMethod = candidate;
                    // Parameter 0 gives the key type used by createLocation, and parameter 2 gives
                    // the interface that createFactoryProxy implements.
                    locationType = candidate.getParameterTypes()[0];
                    animationFactoryType = candidate.getParameterTypes()[2];
                    return candidate;
                }
            }
        }
        throw new IllegalStateException("Unable to find PlayerAnimationFactory#registerFactory method");
    }

    /**
     * One cache slot is shared by every location class. It is reused only when compatible with the
     * current class, and otherwise replaced after a new scan.
     */
    private static Method getAssociatedDataGetMethod(Class<?> associatedDataClass, Class<?> locationClass) {
        Method method = associatedDataGetMethod;
        if (method != null && isCompatible(method, locationClass)) {
            return method;
        }
        synchronized (PlayerAnimatorBridge.class) {
            if (associatedDataGetMethod != null && isCompatible(associatedDataGetMethod, locationClass)) {
                return associatedDataGetMethod;
            }
            Method fallback = null;
            for (Method candidate : associatedDataClass.getMethods()) {
                if (!"get".equals(candidate.getName()) || candidate.getParameterCount() != 1) {
                    continue;
                }
                // The first one-argument get is kept as a fallback, so an incompatible getter is
                // still returned rather than failing.
                if (fallback == null) {
                    fallback = candidate;
                }
                if (isCompatible(candidate, locationClass)) {
                    candidate.setAccessible(true);
                    associatedDataGetMethod = candidate;
                    return candidate;
                }
            }
            if (fallback != null) {
                fallback.setAccessible(true);
                associatedDataGetMethod = fallback;
                return fallback;
            }
        }
        throw new IllegalStateException("Unable to find PlayerAnimationAccess associated-data getter");
    }

    /**
     * Accepts assignability in either direction. A parameter typed Object matches an Identifier
     * location, because Object.isAssignableFrom(Identifier) is true; a parameter narrower than the
     * location's class also matches.
     */
    private static boolean isCompatible(Method method, Class<?> locationClass) {
        if (method.getParameterCount() != 1) {
            return false;
        }
        Class<?> parameterType = method.getParameterTypes()[0];
        return parameterType.isAssignableFrom(locationClass) || locationClass.isAssignableFrom(parameterType);
    }

    /**
     * Reads the public static ANIMATION_DATA_FACTORY field. Any reflective or linkage failure
     * yields null, which tells callers the library is absent. Failures are not cached, so later
     * calls try again.
     */
    private static Object getAnimationDataFactory() {
        Object factory = animationDataFactory;
        if (factory != null) {
            return factory;
        }
        synchronized (PlayerAnimatorBridge.class) {
            if (animationDataFactory != null) {
                return animationDataFactory;
            }
            try {
                Class<?> factoryClass = Class.forName(PLAYER_ANIMATION_FACTORY_CLASS);
                Field field = factoryClass.getField("ANIMATION_DATA_FACTORY");
                Object value = field.get(null);
                // This is only a provisional value: getRegisterFactoryMethod overwrites it with
                // registerFactory's third parameter type once that method is found.
                animationFactoryType = factoryClass;
                animationDataFactory = value;
                return value;
            } catch (ReflectiveOperationException | LinkageError exception) {
                return null;
            }
        }
    }

    /**
     * Returns null unless the factory type is known and is an interface, because Proxy can only
     * implement interfaces.
     */
    private static Object createFactoryProxy(PlayerAnimationLayerFactory factory) {
        Method registerMethod = getRegisterFactoryMethod();
        Class<?> factoryType = animationFactoryType;
        if (factory == null || registerMethod == null || factoryType == null || !factoryType.isInterface()) {
            return null;
        }
        // Object methods are answered locally, giving the proxy identity-based equality and
        // hashing. A call to "invoke" with one Player argument is forwarded to factory.create, and
        // every other call returns null.
        InvocationHandler handler = (proxy, method, args) -> switch (method.getName()) {
            case "toString" -> "PointBlankPlayerAnimationFactoryProxy";
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == (args != null && args.length > 0 ? args[0] : null);
            case "invoke" -> {
                if (args != null && args.length == 1 && args[0] instanceof Player player) {
                    yield factory.create(player);
                }
                yield null;
            }
            default -> null;
        };
        // The proxy is defined in the interface's own class loader, so the library can see the
        // interface it implements.
        return Proxy.newProxyInstance(factoryType.getClassLoader(), new Class<?>[]{factoryType}, handler);
    }

    /**
     * getMethod finds only public methods. An exception thrown by the target itself is also
     * swallowed and reported as null.
     */
    private static Object invokeStatic(Class<?> type, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Method method = type.getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * As with invokeStatic, a missing public constructor or a throwing one both come back as null
     * so that the caller can try the next strategy.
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
