// Stand-in for Minecraft 1.21.1's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ENDER_DRAGON_FLAP = SoundEvent.createVariableRangeEvent(
            ResourceLocation.withDefaultNamespace("entity.ender_dragon.flap"));

    private SoundEvents() {}
}
