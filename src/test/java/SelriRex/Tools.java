package SelriRex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** Runs the command-line tools the tests make their data with. */
class Tools {
    /**
     * This directory is created once and shared by every test in the run, so files with the same
     * name are overwritten.
     */
    static Path dir;

    static Path dir() throws Exception {
        if (dir == null)
            dir = Files.createTempDirectory("selrirex");
        return dir;
    }

    /** Runs a command in the scratch directory; fails on a non-zero exit. Returns stdout and stderr. */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir().toFile()).redirectErrorStream(true).start();
        // Output is read before waitFor, so a full pipe cannot stall the process. stderr is merged
        // into it.
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0)
            throw new AssertionError(String.join(" ", cmd) + " failed: " + out);
        return out;
    }

    static File file(String name) throws Exception {
        return dir().resolve(name).toFile();
    }

    static byte[] read(String name) throws Exception {
        return Files.readAllBytes(dir().resolve(name));
    }

    static void write(String name, byte[] data) throws Exception {
        Files.write(dir().resolve(name), data);
    }
}
