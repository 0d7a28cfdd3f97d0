// Stand-in for NeoForge 21.1's ConfigTracker: registers mod configs and loads, corrects and saves their TOML files.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigTracker {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final Map<String, ModConfig> fileMap = new LinkedHashMap<>();

    private ConfigTracker() {
    }

    // Every type is loaded at once from FMLPaths.CONFIGDIR (this host has no per-world server configs).
    // Registering the same file name again (a new game in the same process) replaces the old entry.
    public ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container, String fileName) {
        ModConfig modConfig = new ModConfig(type, spec, container, fileName);
        if (fileMap.put(fileName, modConfig) != null)
            LOGGER.debug("Config file {} registered again, replacing the earlier registration", fileName);
        loadConfig(modConfig, FMLPaths.CONFIGDIR.get());
        return modConfig;
    }

    public Map<String, ModConfig> fileMap() {
        return Collections.unmodifiableMap(fileMap);
    }

    // Reads every registered config of this type from disk again.
    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig modConfig : fileMap.values())
            if (modConfig.getType() == type) loadConfig(modConfig, configBasePath);
    }

    // A missing file is created from the spec; a file with missing, mistyped, out-of-range or
    // unknown entries is corrected and written back.
    private static void loadConfig(ModConfig modConfig, Path configBasePath) {
        Path path = configBasePath.resolve(modConfig.getFileName());
        CommentedConfig config = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        try {
            boolean exists = Files.exists(path);
            if (exists) new TomlParser().parse(path, config, ParsingMode.REPLACE, FileNotFoundAction.THROW_ERROR);
            if (!modConfig.getSpec().isCorrect(config)) {
                if (exists) LOGGER.warn("Configuration file {} is not correct. Correcting", path);
                modConfig.getSpec().correct(config);
                writeConfig(path, config);
            }
        } catch (IOException | ParsingException error) {
            throw new RuntimeException("Failed loading config file " + modConfig.getFileName() + " of type "
                    + modConfig.getType() + " for modid " + modConfig.getModId(), error);
        }
        LoadedConfig loaded = new LoadedConfig(config, path);
        modConfig.loadedConfig = loaded;
        modConfig.fullPath = path;
        modConfig.getSpec().acceptConfig(loaded);
        LOGGER.debug("Loaded config file {}", path);
    }

    private static void writeConfig(Path path, CommentedConfig config) throws IOException {
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        new TomlWriter().write(config, path, WritingMode.REPLACE);
    }

    private record LoadedConfig(CommentedConfig config, Path path) implements IConfigSpec.ILoadedConfig {
        @Override
        public void save() {
            try {
                writeConfig(path, config);
            } catch (IOException error) {
                throw new RuntimeException("Failed saving config file " + path, error);
            }
        }
    }
}
