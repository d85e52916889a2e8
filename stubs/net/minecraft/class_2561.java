// Stand-in for Minecraft's chat text (Text, intermediary class_2561); Minecraft is not served here.
package net.minecraft;

public interface class_2561 {
    String getString();

    /** Plain literal text. */
    static class_2561 method_30163(String text) {
        return () -> text;
    }
}
