// Stand-in for the optional teleport mod's client config: its own wing scale.
package com.raldaro.cinematicteleport.client;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClientConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue WING_SCALE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        WING_SCALE = builder.defineInRange("wingScale", 1.0, 0.25, 4.0);
        SPEC = builder.build();
    }

    private ClientConfig() {}
}
