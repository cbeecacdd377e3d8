/*
 * Reduces a hit result to its type, location, block face and entity id so it can be sent as a
 * packet. fromHitResult converts block, entity and miss results, and STREAM_CODEC writes and reads
 * the fields in a fixed order. The entity id is -1 unless the hit is an entity, and the face is
 * null unless it is a block.
 */
package com.alvavio.pointblank.util;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SimpleHitResult extends HitResult {

    private Type type;
    private Direction direction;
    private int entityId;

    public SimpleHitResult(Vec3 location, HitResult.Type type, Direction direction, int entityId) {
        super(location);
        this.type = type;
        this.direction = direction;
        this.entityId = entityId;
    }

    @Override
    public Type getType() {
        return type;
    }

    public Direction getDirection() {
        return direction;
    }

    public int getEntityId() {
        return entityId;
    }

    /**
     * Null yields null, and an existing SimpleHitResult is returned as the same instance rather
     * than rebuilt.
     */
    public static SimpleHitResult fromHitResult(HitResult hitResult) {
        if(hitResult == null) {
            return null;
        }

        if(hitResult instanceof SimpleHitResult simpleHitResult) {
            return simpleHitResult;
        }

        SimpleHitResult simpleHitResult = null;
        switch(hitResult.getType()) {
            // Block hits keep their face and entity hits their entity's numeric id, while the
            // other field gets its placeholder.
            case BLOCK -> simpleHitResult = new SimpleHitResult(hitResult.getLocation(),
                HitResult.Type.BLOCK, ((BlockHitResult)hitResult).getDirection(), -1);
            case ENTITY -> simpleHitResult = new SimpleHitResult(hitResult.getLocation(),
                HitResult.Type.ENTITY, null, ((EntityHitResult)hitResult).getEntity().getId());
            case MISS -> simpleHitResult = new SimpleHitResult(hitResult.getLocation(),
                HitResult.Type.MISS, null, -1);
        }

        return simpleHitResult;
    }

    /**
     * Bounds-checks an ordinal read from the buffer so a bad value raises DecoderException instead
     * of an array index error.
     */
    private static <T> T byOrdinal(T[] values, int ordinal) {
        if (ordinal < 0 || ordinal >= values.length) {
            throw new DecoderException("Invalid ordinal: " + ordinal);
        }
        return values[ordinal];
    }

    /**
     * Writes a face as its enum ordinal in a four-byte int.
     */
    private static final StreamCodec<ByteBuf, Direction> DIRECTION_CODEC = new StreamCodec<ByteBuf, Direction>() {
        public Direction decode(ByteBuf buffer) {
            return byOrdinal(Direction.values(), buffer.readInt());
        }

        public void encode(ByteBuf buffer, Direction direction) {
            buffer.writeInt(direction.ordinal());
        }
    };

    /**
     * Fields go out as type ordinal, x, y, z, the nullable face, then entity id; decode must read
     * them in the same order, and writeNullable puts a presence flag before the face.
     */
    public static final StreamCodec<ByteBuf, SimpleHitResult> STREAM_CODEC = new StreamCodec<ByteBuf, SimpleHitResult>() {
        public SimpleHitResult decode(ByteBuf buffer) {
            Type type = byOrdinal(HitResult.Type.values(), buffer.readInt());
            double x = buffer.readDouble();
            double y = buffer.readDouble();
            double z = buffer.readDouble();
            Direction d = FriendlyByteBuf.readNullable(buffer, DIRECTION_CODEC);
            int entityId = buffer.readInt();
            return new SimpleHitResult(new Vec3(x, y, z), type, d, entityId);
        }

        public void encode(ByteBuf buffer, SimpleHitResult hitResult) {
            buffer.writeInt(hitResult.type.ordinal());
            buffer.writeDouble(hitResult.location.x);
            buffer.writeDouble(hitResult.location.y);
            buffer.writeDouble(hitResult.location.z);
            FriendlyByteBuf.writeNullable(buffer, hitResult.direction, DIRECTION_CODEC);
            buffer.writeInt(hitResult.entityId);
        }
    };
}
