// Stand-in for Minecraft's local player (ClientPlayerEntity, intermediary class_746); Minecraft is not served here.
// Its chat prints each line and keeps it in chat.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_746 extends class_742 {
    public final List<String> chat = new ArrayList<>();

    public class_746(String name) {
        super(name);
    }

    public void method_43496(class_2561 message) {
        chat.add(message.getString());
        System.out.println(message.getString());
    }
}
