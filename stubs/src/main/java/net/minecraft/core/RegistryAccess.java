// Stand-in for Minecraft 1.21.1's RegistryAccess: the registries handed to buffers and saved data; none are modelled.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new Frozen() {
    };

    interface Frozen extends RegistryAccess {
    }
}
