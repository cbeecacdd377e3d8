// Stand-in for Minecraft's block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;


/**
 * The constructor ignores its properties.
 */
public class Block extends BlockBehaviour {
    public Block(BlockBehaviour.Properties properties) {
    }
}
