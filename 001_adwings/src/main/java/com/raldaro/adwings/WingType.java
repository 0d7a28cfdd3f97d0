/*
 * Enumerates the wing designs and derives each one's lowercase id, display title, age group and
 * unlock bit from its constant name and declaration position. parse maps an id string back to its
 * constant.
 */
package com.raldaro.adwings;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

/** Wing rigs. Declaration order determines each type's age and unlock bit. */
public enum WingType {
    ANGEL, BIRD, DEMON, BAT, BUTTERFLY, DRAGON, FAIRY, PHOENIX, MECHANICAL, CRYSTAL,
    BRANCHBOUND, GILDED_CANOPY, REDSTONE_MONOLITHS, IRON_RAVEN, GOLDEN_SUNBURST,
    TIMBER_GLIDER, REDSTONE_LATTICE, STONE_SENTINEL, GOLDEN_PINIONS,
    WOODLAND_RELIC,
    ANDESITE_LIFTPACK, BELTWING, EMERALD_ORBIT, KELP_SAIL,
    RUBBER_BATWINGS, MILLSTONE_TURBINES, DRILLTIP, CONVEYOR_FEATHERS,
    EMERALD_DRAGONFLY, ANDESITE_MANTA, PRECISION_PINIONS,
    STEAMRUNNER, QUARTZ_HALO, FUNNEL_THRUSTERS, TUNNEL_ARRAY,
    GOVERNOR, CLOCKWORK_DRAGONFLY, STEAM_LOCOMOTIVE,
    BRASS_IRIS, PRECISION_MONARCH;

    /**
     * Lowercase constant name, so IRON_RAVEN becomes iron_raven; parse and the commands match
     * against this value.
     */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    public String displayName() {
        return switch (this) {
            case BRANCHBOUND -> "Branchbound Wings";
            case ANDESITE_LIFTPACK -> "Andesite Liftpack";
            case BELTWING -> "Beltwing Harness";
            case KELP_SAIL -> "Kelp Sail Wings";
            case DRILLTIP -> "Drilltip Wings";
            case STEAMRUNNER -> "Steamrunner Pack";
            case QUARTZ_HALO -> "Quartz Halo Wings";
            case GOVERNOR -> "Governor Wings";
            case STEAM_LOCOMOTIVE -> "Steam Locomotive Wings";
            // Any type not named above title-cases each underscore-separated word of its id, so
            // iron_raven yields Iron Raven.
            default -> Arrays.stream(id().split("_"))
                .map(part -> part.substring(0, 1).toUpperCase(Locale.ROOT) + part.substring(1))
                .collect(Collectors.joining(" "));
        };
    }

    public String age() {
        // Groups ordinals in tens: 0-9 Original, 10-19 Primitive Age, 20-29 Andesite Age, and 30
        // or above Brass Age. So STEAMRUNNER, at ordinal 31, is Brass Age.
        return ordinal() < 10 ? "Original" :
               ordinal() < 20 ? "Primitive Age" :
               ordinal() < 30 ? "Andesite Age" : "Brass Age";
    }

    /** Unlock bit taken from the ordinal; appending new constants keeps existing bits. */
    public long unlockBit() { return 1L << ordinal(); }

    public static WingType parse(String id) {
        if (id == null) throw new IllegalArgumentException("Missing wing type");
        // Matching is exact and case-sensitive against id(), so ANGEL fails while angel succeeds.
        // Null and unknown ids both throw IllegalArgumentException, which the commands report to
        // the sender.
        for (WingType type : values()) if (type.id().equals(id)) return type;
        throw new IllegalArgumentException("Unknown wing type: " + id);
    }
}
