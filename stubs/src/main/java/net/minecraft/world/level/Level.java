// Stand-in for Minecraft 1.21.1's Level: one dimension of flat ground, its players, sounds and
// water.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    /** The top of the flat ground. */
    public static final double GROUND_Y = -60.0;

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Set<BlockPos> water = new HashSet<>();
    /** Sounds played, as "sound volume pitch", for the host to show. */
    public final List<String> sounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public double getGroundY() { return GROUND_Y; }

    public boolean isWaterAt(BlockPos pos) { return water.contains(pos); }

    /** Fills one block with water (the stand-in's way to make a pool). */
    public void setWater(BlockPos pos, boolean filled) {
        if (filled) water.add(pos);
        else water.remove(pos);
    }

    public abstract List<? extends Player> players();

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound.getLocation() + " " + source.name().toLowerCase() + " " + volume + " " + pitch);
    }
}
