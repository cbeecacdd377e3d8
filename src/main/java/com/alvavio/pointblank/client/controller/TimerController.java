/*
 * Drives a set of child procedural animation controllers from one timeline. Each child is
 * scheduled at an offset and runs only while the gun state is in the matching reload phase and its
 * condition holds. On each render frame, onRenderTick advances the parent timer and walks the
 * schedule sorted by time. It restarts a child once, on the frame its offset is crossed, and then
 * ticks it until it reports done. getActiveHandlers applies the same phase, time, condition and
 * done tests to report which children are running.
 */
package com.alvavio.pointblank.client.controller;

import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.feature.ConditionContext;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.util.TimeUnit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class TimerController extends AbstractProceduralAnimationController {

    /**
     * Time is stored in nanoseconds, and a null condition passed at schedule time becomes an
     * always-true predicate.
     */
    private record ScheduleEntry(GunItem.ReloadPhase reloadPhase, long time, AbstractProceduralAnimationController handler, Predicate<ConditionContext> condition) {}

    private List<ScheduleEntry> eventHandlers;
    /**
     * Elapsed time at the previous onRenderTick, used to find the frame in which a child's offset
     * is first crossed.
     */
    private long lastExecutionTime = 0;

    public TimerController(long duration) {
        super(duration);
        this.eventHandlers = new ArrayList<>();
    }

    public void schedule(GunItem.ReloadPhase reloadPhase, long time, TimeUnit timeUnit, AbstractProceduralAnimationController handler, Predicate<ConditionContext> condition) {
        eventHandlers.add(new ScheduleEntry(reloadPhase, timeUnit.toNanos(time), handler, condition != null ? condition : c -> true));
        // Re-sorted on every insert so the list stays ordered by offset.
        eventHandlers.sort(Comparator.comparingLong(ScheduleEntry::time));
    }

    @Override
    public void onRenderTick(LivingEntity livingEntity,
                             GunClientState state,
                             ItemStack itemStack,
                             ItemDisplayContext itemDisplayContext,
                             float partialTicks) {
        super.onRenderTick(livingEntity, state, itemStack, itemDisplayContext, partialTicks);

        if(isDone) {
            return;
        }

        // Elapsed nanoseconds since startTime, which the superclass maintains.
        long currentTime = System.nanoTime() - startTime;

        for(ScheduleEntry e : eventHandlers) {
            long handlerTime = e.time();
            AbstractProceduralAnimationController handler = e.handler();
            // Phase, time and condition must all pass on each frame; here the condition sees a
            // null display context, unlike in getActiveHandlers.
            if(handlerTime <= currentTime && state.getReloadPhase() == e.reloadPhase && e.condition.test(new ConditionContext((Player) livingEntity, itemStack, state, null))) {
                // restart the handler when its scheduled time was passed since the previous tick
                if(handlerTime > lastExecutionTime) {
                    handler.reset();
                }
                // For example, a child at 200 ms is reset on the first frame past 200 ms and then
                // ticked on later frames until it is done.
                if(!handler.isDone()) {
                    handler.onRenderTick(livingEntity, state, itemStack, itemDisplayContext, partialTicks);
                }
            }
        }

        lastExecutionTime = currentTime;
    }


    @Override
    public void reset() {
        super.reset();
        // Using -1 rather than 0 makes a child at offset 0 count as crossed on the first frame
        // after a reset, so it is reset and played again.
        this.lastExecutionTime = -1;
    }

    public List<AbstractProceduralAnimationController> getActiveHandlers(Player player, GunClientState state, ItemStack itemStack) {
        long currentTime = System.nanoTime() - startTime;
        // Unlike onRenderTick, conditions here are tested with the player's first-person display
        // context.
        ItemDisplayContext displayContext = GunItem.getOperableFirstPersonDisplayContext(player);

        return eventHandlers.stream()
                .filter(se -> se.reloadPhase == state.getReloadPhase() && se.time <= currentTime && se.condition.test(new ConditionContext(player, itemStack, state, displayContext)) && !se.handler.isDone())
                .map(t -> t.handler)
                .toList();
    }


}
