package com.alvavio.pointblank.attachment;

import com.alvavio.pointblank.feature.Features;
import com.alvavio.pointblank.util.MiscUtil;
import com.mojang.datafixers.util.Pair;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The attachments a gun stack has selected.
 */
public final class Attachments {
    /**
     * Stored on item stacks. Changing this key drops the selections that existing stacks carry.
     */
    private static final String TAG_SELECTED_ATTACHMENTS = "sa";

    private Attachments() {
    }

    /**
     * The selected attachment of the category: its path among the gun's attachments and its stack.
     * A stack keeps its choices in its "sa" tag, under the category's name; without a choice the
     * gun itself (path "/") is selected. Guns carry no attachments here, so a path other than the
     * gun's has no stack (empty). Null for an empty stack.
     */
    @Nullable
    public static Pair<String, ItemStack> getSelectedAttachment(ItemStack itemStack, AttachmentCategory category) {
        if (itemStack == null || itemStack.isEmpty()) {
            return null;
        }
        CompoundTag tag = MiscUtil.getTag(itemStack);
        // A stack without a tag, without an "sa" compound, or without an entry for the category
        // falls back to the root path.
        String path = tag == null ? Features.ROOT_PATH : tag.getCompound(TAG_SELECTED_ATTACHMENTS)
                .flatMap(selected -> selected.getString(category.getName()))
                .orElse(Features.ROOT_PATH);
        // For example, "sa" holding {scope: "/"} gives ("/", the gun stack), while {scope: "/x"}
        // gives ("/x", an empty stack).
        return Pair.of(path, path.equals(Features.ROOT_PATH) ? itemStack : ItemStack.EMPTY);
    }
}
