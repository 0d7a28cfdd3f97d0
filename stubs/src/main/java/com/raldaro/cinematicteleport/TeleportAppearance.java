// Stand-in for the optional teleport mod's TeleportAppearance: other mods tell it which wings a
// player wears.
package com.raldaro.cinematicteleport;

import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;

public final class TeleportAppearance {
    private static Function<ServerPlayer, String> equippedWings = player -> "";

    private TeleportAppearance() {}

    public static void registerEquippedWings(Function<ServerPlayer, String> provider) {
        equippedWings = provider;
    }

    public static String equippedWings(ServerPlayer player) {
        String wings = equippedWings.apply(player);
        return wings == null ? "" : wings;
    }
}
