// Stand-in for NeoForge 21.1's ModList: which mods are loaded.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, Optional<ModContainer>> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.getOrDefault(modId, Optional.empty());
    }

    public void forEachModContainer(java.util.function.BiConsumer<String, ModContainer> action) {
        mods.forEach((id, container) -> action.accept(id, container.orElse(null)));
    }

    /** Marks a mod loaded, as the loader does when it finds the mod's jar. */
    public void add(String modId, ModContainer container) { mods.put(modId, Optional.ofNullable(container)); }
}
