// Stand-in for Minecraft's recipe book category of generated recipes.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    COMBAT("combat");

    private final String folderName;

    RecipeCategory(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }
}
