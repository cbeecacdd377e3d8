/*
 * Checks SimpleHitResult's conversion from game hit results and its STREAM_CODEC. Block and entity
 * hits must survive an encode and decode with type, location, direction and entity id intact and
 * no bytes left over. A null hit result converts to null, and a type index past the last
 * HitResult.Type is rejected while decoding.
 */
package com.alvavio.pointblank.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class SimpleHitResultTest {
    @Test
    void blockAndEntityHitsComeBackFromTheNetworkFormAndNullStaysNull() {
        Vec3 blockSpot = new Vec3(1.5, 64, -3.25);
        SimpleHitResult block = throughNetwork(SimpleHitResult.fromHitResult(
                new BlockHitResult(blockSpot, Direction.NORTH, new BlockPos(1, 64, -4), false)));
        assertEquals(HitResult.Type.BLOCK, block.getType());
        assertEquals(blockSpot, block.getLocation());
        assertEquals(Direction.NORTH, block.getDirection());
        // A block hit has no entity, which shows as id -1.
        assertEquals(-1, block.getEntityId());

        Entity target = new Entity(new ClientLevel());
        Vec3 entitySpot = new Vec3(0.25, 65.5, 8);
        SimpleHitResult entity = throughNetwork(SimpleHitResult.fromHitResult(new EntityHitResult(target, entitySpot)));
        assertEquals(HitResult.Type.ENTITY, entity.getType());
        assertEquals(entitySpot, entity.getLocation());
        // An entity hit carries no face, so its direction is null.
        assertNull(entity.getDirection());
        assertEquals(target.getId(), entity.getEntityId());

        assertNull(SimpleHitResult.fromHitResult(null));
    }

    @Test
    void anUnknownTypeFailsAsADecodeError() {
        // The type is written as an int index, and values().length is one past the last valid
        // ordinal: with the three types MISS, BLOCK and ENTITY it writes 3.
        ByteBuf buffer = Unpooled.buffer().writeInt(HitResult.Type.values().length);
        // Decoding must report the bad index as Netty's DecoderException rather than as an index
        // error.
        assertThrows(DecoderException.class, () -> SimpleHitResult.STREAM_CODEC.decode(buffer));
    }

    private static SimpleHitResult throughNetwork(SimpleHitResult hitResult) {
        ByteBuf buffer = Unpooled.buffer();
        SimpleHitResult.STREAM_CODEC.encode(buffer, hitResult);
        SimpleHitResult decoded = SimpleHitResult.STREAM_CODEC.decode(buffer);
        // An empty buffer shows that decode read exactly the bytes encode wrote.
        assertEquals(0, buffer.readableBytes());
        return decoded;
    }
}
