/*
 * Starts real games on one world folder to check how pilots stored in data/adcustom_wings.dat
 * survive a restart, a version-1 file, a file that is not gzip, and a file that parses but breaks
 * a restore rule. The file is compressed NBT whose data compound holds every pilot as one JSON
 * string under players. Tests write that string and read it back directly to craft inputs and
 * inspect results. For a damaged or invalid file, commands and flight are refused and the file's
 * contents are left as they were.
 */
package com.raldaro.adwings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;

/** Pilots saved in data/adcustom_wings.dat across restarts, upgrades and damaged files. */
class SavedPilotsTest {
    /**
     * The crafted records below are read back as Dev's, so this id must match the local player
     * Dev's.
     */
    private static final UUID DEV = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes());

    private static Path data(Path world) {
        return world.resolve("data/adcustom_wings.dat");
    }

    private static void write(Path world, String players) throws Exception {
        CompoundTag data = new CompoundTag();
        data.putString("players", players);
        CompoundTag root = new CompoundTag();
        root.put("data", data);
        root.putInt("DataVersion", 3955);
        Files.createDirectories(data(world).getParent());
        // Written gzip-compressed, in the form the game reads the file.
        NbtIo.writeCompressed(root, data(world));
    }

    @Test
    void levelStaminaUnlocksAndSelectionSurviveARestart() {
        Path world = Game.temporaryWorld();
        // The first game is closed, and so saved, before the second opens the same world.
        try (Game game = new Game(world)) {
            game.run("/wings level Dev 4", "/wings stamina set Dev 33", "/wings unlock Dev iron_raven", "/wings type iron_raven");
        }
        try (Game game = new Game(world)) {
            // Level 4 caps stamina at 40, so the 33 that was set is kept.
            assertEquals("[chat] Wing level 4 | iron_raven | Stamina 33.0/40", game.line("[chat]", "/wings status"));
            assertTrue(game.pilot().unlocked().contains(WingType.IRON_RAVEN));
        }
    }

    @Test
    void versionOneDataIsBackedUpAndUpgraded() throws Exception {
        Path world = Game.temporaryWorld();
        // A version-1 record granting ENABLED access with 250 stamina.
        write(world, "{\"version\":1,\"players\":[{\"uuid\":\"" + DEV + "\",\"access\":\"ENABLED\",\"stamina\":250}]}");
        try (Game game = new Game(world)) {
            // ENABLED becomes level 10 and 250 is capped at 100.
            assertEquals("[chat] Wing level 10 | angel | Stamina 100.0/100", game.line("[chat]", "/wings status"));
            try (var files = Files.list(world.resolve("data"))) {
                // Exactly one backup of the old file, named with v1 and a number before .dat.bak.
                assertEquals(1, files.filter(file -> file.getFileName().toString().matches("adcustom_wings\\.v1-\\d+\\.dat\\.bak")).count());
            }
        }
        String saved = NbtIo.readCompressed(data(world), NbtAccounter.unlimitedHeap()).getCompound("data").getString("players");
        // After closing, the file holds version-2 JSON.
        assertTrue(saved.startsWith("{\"version\":2"), saved);
    }

    @Test
    void unreadableDataDisablesCommandsAndFlightAndStaysOnDisk() throws Exception {
        Path world = Game.temporaryWorld();
        Files.createDirectories(data(world).getParent());
        // Not gzip data, so reading the file fails.
        byte[] damaged = "not a gzip file".getBytes();
        Files.write(data(world), damaged);
        try (Game game = new Game(world)) {
            assertTrue(game.line("[error]", "/wings status").startsWith("[error] "));
            // Toggling the wings and ticking must not grant flight.
            game.run("key toggle", "tick");
            assertFalse(game.dev().getAbilities().mayfly);
            // A second toggle captures the action-bar message that explains the refusal.
            assertEquals("[actionbar] Wing data needs operator attention; flight is disabled.", game.line("[actionbar]", "key toggle", "tick"));
        }
        // After the game stops, the damaged bytes are still on disk, unchanged.
        assertArrayEquals(damaged, Files.readAllBytes(data(world)));
    }

    @Test
    void invalidDataIsPreservedUnchanged() throws Exception {
        Path world = Game.temporaryWorld();
        // Valid JSON, but angel is unlocked twice, which restore refuses.
        String duplicate = "{\"version\":2,\"players\":[{\"uuid\":\"" + DEV + "\",\"stamina\":1,\"level\":1,\"unlocked\":[\"angel\",\"angel\"],\"selected\":\"angel\"}]}";
        write(world, duplicate);
        try (Game game = new Game(world)) {
            // Commands that would change pilots are refused while the data is invalid.
            assertTrue(game.line("[error]", "/wings unlock Dev bat").startsWith("[error] "));
            game.run("save");
        }
        // Even after an explicit save, the stored string is exactly the one written.
        assertEquals(duplicate, NbtIo.readCompressed(data(world), NbtAccounter.unlimitedHeap()).getCompound("data").getString("players"));
    }
}
