/*
 * Holds a global tick counter and shared settings as mutable static fields.
 */
package dev.Ralsato.tick;

public class Tick {
    public static long currentTick = 0;
    public static boolean enabled = true;
    public static int tickCheck = 3;
}
