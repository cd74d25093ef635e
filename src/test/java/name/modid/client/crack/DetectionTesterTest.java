package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class DetectionTesterTest {

    /** Reads the game's output until a line holds the text, and gives what was read. */
    private static String readUntil(BufferedReader out, String text) throws IOException {
        // If the game exits before the text appears, everything read up to the end is returned.
        StringBuilder read = new StringBuilder();
        for (String line; (line = out.readLine()) != null; ) {
            read.append(line).append('\n');
            if (line.contains(text)) break;
        }
        return read.toString();
    }

    /** The game started as ./start -Dveinsim.detectiontest starts it, the player's lines on its
     *  standard input: with the seed from /seed, /VeinSim test teleports to a structure and scores
     *  it; with operator rights gone, the next visit (key N) never arrives and is not scored. */
    @Test
    @Timeout(value = 5, unit = TimeUnit.MINUTES, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aVisitTeleportsAndIsScoredUnlessTheTeleportIsRefused(@TempDir Path gameDir) throws Exception {
        // A separate JVM with the same class path. Errors are merged into the output so that they
        // show in failure messages.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dveinsim.detectiontest", "-Dveinsim.gameDir=" + gameDir, "-cp", System.getProperty("java.class.path"),
                "host.boot.Launcher").redirectErrorStream(true).start();
        try (Writer in = new OutputStreamWriter(game.getOutputStream(), StandardCharsets.UTF_8);
             BufferedReader out = new BufferedReader(new InputStreamReader(game.getInputStream(), StandardCharsets.UTF_8))) {
            // Operator rights let /seed and the teleport work. "wait 10" gives the seed answer
            // time to arrive before the test starts.
            in.write("op on\nconnect detect.example 4321\n/seed\nwait 10\n/VeinSim test\n");
            in.flush();
            String visited = readUntil(out, "Score: ");
            // Without operator rights the teleport for visit #2 is refused.
            in.write("op off\nkey N\n");
            in.flush();
            String refused = readUntil(out, "Could not teleport");
            in.write("quit\n");
            in.flush();
            assertTrue(visited.contains("#1 ") && visited.contains("going there…")
                    && visited.contains("Teleported Player to"), visited);
            // Either score passes, since the check here is only that the visit was scored.
            assertTrue(visited.contains("✓ found") || visited.contains("✗ MISSED"), visited);
            assertTrue(refused.contains("#2 ") && refused.contains("Unknown or incomplete command")
                    && !refused.contains("Teleported"), refused);
        } finally {
            // Also runs when the timeout or an assert fails, so no game process is left running.
            game.destroyForcibly();
        }
    }
}
