package com.syrolia.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.AbstractMap;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Log's records reach the console in LogFormatter's form: the caller, the thread name and the
 * cause's stack trace (each test class runs in its own JVM, so Log is first loaded here).
 * The console test runs first, as Log's console handler takes System.err when Log is loaded.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class LogTest {

    /**
     * MethodName order runs this first, as "severe" sorts before "simple"; the error stream must
     * be swapped before Log is first loaded.
     */
    @Test
    void severeWithCauseShowsTheThreadAndTheCause() {
        PrintStream err = System.err;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setErr(new PrintStream(console, true));
        try {
            Log.severeWithCause("Unable to parse Broken.xml", new IOException("Offending line is 7"));
        } finally {
            // Restored even on failure, so later output reaches the real console.
            System.setErr(err);
        }
        String text = console.toString();
        assertTrue(text.startsWith("severe: "), text);
        assertTrue(text.contains("LogTest.severeWithCauseShowsTheThreadAndTheCause( \"Unable to parse Broken.xml\" )"), text);
        assertTrue(text.contains("[main]\njava.io.IOException: Offending line is 7\n\tat com.syrolia.log.LogTest."), text);
    }

    @Test
    void simpleClassNameOfArraysAndNestedClasses() {
        // Arrays take [] per dimension; nested classes keep the $ after their outer class.
        assertEquals("String[]", Log.simpleClassName(new String[0]));
        assertEquals("int[][]", Log.simpleClassName(new int[1][1]));
        assertEquals("AbstractMap$SimpleEntry", Log.simpleClassName(new AbstractMap.SimpleEntry<String, String>("a", "b")));
    }
}
