/*
 * JUnit class rule that starts the payment API server as a child Java process before a test class
 * and stops it after. before waits for the first output line to confirm the server is listening. A
 * daemon thread then copies every later line into recorded, which tests read while it fills. A
 * shutdown hook also destroys the process if the JVM exits without running after.
 */
package com.norretra.monetbil.android;

import static org.junit.Assert.assertEquals;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the Monetbil API stand-in (stubs/monetbil-api) as its own process for a test class, and
 * keeps the lines of the payments it records.
 */
public class ApiStub extends ExternalResource {

    /**
     * Copy-on-write because the reader thread appends while test threads read and search the list.
     */
    public final List<String> recorded = new CopyOnWriteArrayList<String>();
    private Process process;

    @Override
    protected void before() throws Exception {
        // Runs the source file directly with the current JVM; stderr is merged so error output
        // also reaches the reader.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/monetbil-api/stub/monetbil/api/MonetbilApiStub.java").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // A different first line fails the rule before any test runs.
        assertEquals("listening on 127.0.0.1:443", out.readLine());
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    recorded.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon so a reader blocked on readLine cannot keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException ignored) {
        }
    }
}
