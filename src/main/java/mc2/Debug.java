/*
 * Where the parsed query and each evaluation step are written. Callers write only when file is
 * set, which the -d option of Main does.
 */
package mc2;

import java.io.PrintStream;

/**
 * The Debug class writes debugging output to a file, when one is set.
 */
public class Debug {

    /**
     * Where the output goes, or null when none is written.
     */
    public static PrintStream file;

    private Debug() {
    }

    /**
     * @param text The text to write.
     */
    public static void print(Object text) {
        file.print(text);
    }

    /**
     * @param text The text to write, followed by a line end.
     */
    public static void println(Object text) {
        file.println(text);
    }
}
