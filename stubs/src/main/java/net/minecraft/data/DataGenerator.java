// Stand-in for Minecraft's data generator.
package net.minecraft.data;

public class DataGenerator {
}
