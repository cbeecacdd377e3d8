package com.alvavio.pointblank.attachment;

/**
 * A kind of attachment a gun selects one of; a stack keeps its selection under the category's name.
 */
public enum AttachmentCategory {
    /**
     * "scope" is the key under the stack's "sa" tag. Renaming it makes existing stacks fall back
     * to the gun itself.
     */
    SCOPE("scope");

    private final String name;

    AttachmentCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
