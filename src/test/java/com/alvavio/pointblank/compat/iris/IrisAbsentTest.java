/*
 * Checks that with Iris classes resolvable only from the mod's own code location, the provider
 * accessors return the default providers and the Iris compat instance reports no shadow pass. No
 * Iris class and no loaded-Iris compat class may ever be requested. The mod's classes are loaded
 * anew in a child loader that records every name asked of it, so the check covers each class
 * resolution the calls trigger.
 */
package com.alvavio.pointblank.compat.iris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.client.render.BufferSourceProvider;
import com.alvavio.pointblank.client.render.DefaultBufferSourceProvider;
import com.alvavio.pointblank.client.render.DefaultRenderTypeProvider;
import com.alvavio.pointblank.client.render.RenderTypeProvider;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IrisAbsentTest {

    /**
     * The mod's classes and Iris's load anew in a loader that notes every class they ask for.
     */
    @Test
    void withoutIrisTheDefaultProvidersAnswerAndNoIrisClassLoads() throws Exception {
        List<String> asked = new ArrayList<>();
        // The loader reads the compiled mod classes from this location itself instead of asking
        // the parent.
        URL classes = IrisCompat.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader loader = new URLClassLoader(new URL[] {classes}, IrisAbsentTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                asked.add(name);
                // Names outside the mod's and Iris's packages go to the parent as usual; the rest
                // skip parent delegation, so classes are defined anew here and every class they
                // reference resolves through this loader and is recorded.
                if (!name.startsWith("com.alvavio.") && !name.startsWith("net.irisshaders.")) {
                    return super.loadClass(name, resolve);
                }
                // The lock and the loaded check stop a name from being defined twice, which would
                // throw a LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };

        assertEquals(DefaultRenderTypeProvider.class.getName(), call(loader, RenderTypeProvider.class, "getInstance"));
        assertEquals(DefaultBufferSourceProvider.class.getName(), call(loader, BufferSourceProvider.class, "getInstance"));
        // The compat class is loaded and called by reflection because a direct reference would use
        // the test's own copy.
        Object compat = loader.loadClass(IrisCompat.class.getName()).getMethod("getInstance").invoke(null);
        assertFalse((Boolean) compat.getClass().getMethod("isRenderingShadow").invoke(compat));

        // The compat class must have been asked for, so the empty list below cannot pass merely
        // because the calls never reached this loader.
        assertTrue(asked.contains(IrisCompat.class.getName()));
        assertEquals(List.of(), asked.stream()
                .filter(name -> name.startsWith("net.irisshaders.") || name.startsWith(IrisLoadedCompat.class.getName()))
                .toList());
    }

    /**
     * Calls a static no-argument method on the given loader's copy of the type and returns its
     * result's class name, since classes from different loaders cannot be compared by identity.
     */
    private static String call(ClassLoader loader, Class<?> type, String method) throws Exception {
        return loader.loadClass(type.getName()).getMethod(method).invoke(null).getClass().getName();
    }
}
