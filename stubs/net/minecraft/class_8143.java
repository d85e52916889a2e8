// Stand-in for Minecraft's entity damage packet (EntityDamageS2CPacket, intermediary class_8143); Minecraft is not
// served here. It holds the damaged entity's id and the source cause's id (-1 for none), the two parts the mod reads.
package net.minecraft;

public record class_8143(int comp_1267, int comp_1269) {
}
