/*
 * Runs the game in a child JVM on the test's own class path and gathers its merged output, line by
 * line, into one buffer. await reads until a line contains the text, next reads one screen block
 * from its last "== " header line through the blank line that ends it, and send is type then next.
 * A two-minute timer kills the process, so a stuck run reaches end of stream and await fails the
 * test.
 */
package SyraFen.worldsaver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.fail;

// Starts the game with the mod through a launcher in a run folder, types lines at it and reads what it prints.
class Game implements AutoCloseable {
    static final String SERVER = "net.fabricmc.loader.impl.launch.knot.KnotServer";
    static final String CLIENT = "net.fabricmc.loader.impl.launch.knot.KnotClient";
    private final Process process;
    private final BufferedReader out;
    private final PrintWriter in;
    private final StringBuilder output = new StringBuilder();

    Game(Path dir, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // Test scripts in the run folder's bin shadow programs of the same name.
        builder.environment().put("PATH", dir.resolve("bin") + ":" + System.getenv("PATH"));
        process = builder.start();
        CompletableFuture.delayedExecutor(2, TimeUnit.MINUTES).execute(process::destroyForcibly);
        out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        in = new PrintWriter(process.getOutputStream(), true);
    }

    String await(String text) throws IOException {
        for (String line; (line = out.readLine()) != null; ) {
            output.append(line).append('\n');
            if (line.contains(text)) return output.toString();
        }
        return fail("\"" + text + "\" never came in:\n" + output);
    }

    String next() throws IOException {
        int start = await("== ").lastIndexOf("== ");
        // await("") takes exactly one line per call; the block ends once that line was empty, so
        // the buffer ends in two newlines.
        while (!await("").endsWith("\n\n")) {
        }
        return output.substring(start);
    }

    void type(String line) {
        in.println(line);
    }

    String send(String line) throws IOException {
        type(line);
        return next();
    }

    @Override
    public void close() throws InterruptedException {
        in.close();
        process.waitFor();
    }
}
