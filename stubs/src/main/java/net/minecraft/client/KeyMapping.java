// Stand-in for Minecraft's key mapping: a named key that is down or clicked.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;


import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    private final String name;
    private final KeyModifier keyModifier;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type, keyCode, category);
    }

    /** NeoForge's constructor; the conflict context decides nothing here. */
    public KeyMapping(String name, KeyConflictContext keyConflictContext, KeyModifier keyModifier,
            InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.keyModifier = keyModifier;
        this.key = type.getOrCreate(keyCode);
    }

    /** NeoForge's: the modifier that must be held with the key. */
    public KeyModifier getKeyModifier() {
        return keyModifier;
    }

    public String getName() {
        return name;
    }

    /** Whether the key event is for the key this mapping is bound to. */
    public boolean matches(KeyEvent keyEvent) {
        // Only keysym bindings match here; Minecraft also matches a scancode binding against the
        // event's scancode when the event's key is unknown.
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyEvent.key();
    }

    public boolean isDown() {
        return isDown;
    }

    /**
     * A press counts a click here; Minecraft's setDown only sets the flag, and clicks are counted
     * by its static click method.
     */
    public void setDown(boolean down) {
        if (down && !isDown) {
            clickCount++;
        }
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        private static final Map<Identifier, Category> CATEGORIES = new HashMap<>();
        public static final Category INVENTORY = register(Identifier.withDefaultNamespace("inventory"));
        public static final Category GAMEPLAY = register(Identifier.withDefaultNamespace("gameplay"));

        public static Category register(Identifier id) {
            Category category = new Category(id);
            synchronized (CATEGORIES) {
                if (CATEGORIES.putIfAbsent(id, category) != null) {
                    throw new IllegalArgumentException("Category '" + id + "' is already registered.");
                }
            }
            return category;
        }
    }
}
