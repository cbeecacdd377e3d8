/*
 * Declares a callback that builds a merchant offer from a server level, trading entity and random
 * source.
 */
package com.alvavio.pointblank.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for adding trades to villagers
 */
public interface VillagerTradeEntry {
   /**
    * Implementations may return null, which callers must handle.
    */
   @Nullable
   MerchantOffer getOffer(ServerLevel pLevel, Entity pTrader, RandomSource pRandom);
}
