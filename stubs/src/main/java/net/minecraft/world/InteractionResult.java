// Stand-in for Minecraft's interaction result.
package net.minecraft.world;

public interface InteractionResult {
    Pass PASS = new Pass();
    Fail FAIL = new Fail();
    Success CONSUME = new Success();

    final class Pass implements InteractionResult {
    }

    final class Fail implements InteractionResult {
    }

    /**
     * Holds no swing source or item context here.
     */
    final class Success implements InteractionResult {
    }
}
