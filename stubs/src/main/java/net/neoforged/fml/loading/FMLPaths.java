// Stand-in for NeoForge 21.1's FMLPaths: the game's folders; the host sets them at start.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    private Path path = Path.of(name().equals("GAMEDIR") ? "run" : "run/config");

    public Path get() { return path; }

    /** Points this folder elsewhere, as the launcher does from its arguments. */
    public void set(Path path) { this.path = path; }
}
