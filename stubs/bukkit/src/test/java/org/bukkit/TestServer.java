// Test helper for the stand-in Bukkit server (stubs/bukkit): runs it in a temporary folder with a plugin
// built from the calling module's target/classes, sends console lines and waits for what it prints.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

public final class TestServer implements AutoCloseable {
    public final File dir;
    private Process process;
    private Writer console;
    private final List<String> lines = new CopyOnWriteArrayList<String>();
    private int cursor;
    private int marks;

    /** A server folder whose plugins/ holds this module's plugin as jarName and the other jars given. */
    public TestServer(String jarName, String... otherJars) throws IOException {
        dir = Files.createTempDirectory("server").toFile();
        File plugins = new File(dir, "plugins");
        plugins.mkdirs();
        jar(new File("target/classes"), new File(plugins, jarName));
        for (String other : otherJars) {
            Files.copy(new File(other).toPath(), new File(plugins, new File(other).getName()).toPath());
        }
    }

    /** Starts the server and waits until it has enabled its plugins; the next expect looks from its first line. */
    public TestServer start() throws IOException {
        process = new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-Dstdout.encoding=UTF-8", "-jar",
                new File("../stubs/bukkit/target/bukkit.jar").getAbsolutePath())
                .directory(dir).redirectErrorStream(true).start();
        console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    System.out.println("| " + line);
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // the server ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        expect("Done");
        cursor = 0;
        return this;
    }

    /** Writes plugins/plugin/config.yml: this module's default config.yml with each from/to pair replaced in turn. */
    public void config(String plugin, String... fromTo) throws IOException {
        String config = new String(Files.readAllBytes(new File("target/classes/config.yml").toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < fromTo.length; i += 2) {
            config = config.replace(fromTo[i], fromTo[i + 1]);
        }
        File file = new File(dir, "plugins/" + plugin + "/config.yml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    /** Packs a folder of classes and resources into a jar. */
    public static void jar(File classes, File jar) throws IOException {
        Path root = classes.toPath();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, out);
                out.closeEntry();
            }
        }
    }

    public void send(String line) throws IOException {
        console.write(line + "\n");
        console.flush();
    }

    /** Waits up to 15 seconds for a line after the last one expected that contains text, and returns it. */
    public String expect(String text) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (System.nanoTime() < end) {
            for (int i = cursor; i < lines.size(); i++) {
                if (lines.get(i).contains(text)) {
                    cursor = i + 1;
                    return lines.get(i);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Expected a line holding '" + text + "' after line " + cursor + " of " + lines);
    }

    /** Fails when a line holding text comes before the server has run every line sent so far and 10 more ticks. */
    public void absent(String text) throws IOException, InterruptedException {
        int from = cursor;
        Thread.sleep(500);
        String mark = "mark-" + ++marks;
        send("say " + mark);
        expect(mark);
        for (String line : lines.subList(from, cursor)) {
            if (line.contains(text)) {
                throw new AssertionError("Unexpected line: " + line);
            }
        }
    }

    @Override
    public void close() throws Exception {
        if (process == null) {
            return;
        }
        if (process.isAlive()) {
            send("stop");
        }
        if (!process.waitFor(15, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }
}
