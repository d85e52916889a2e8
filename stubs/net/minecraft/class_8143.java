// Stand-in for Minecraft's entity damage packet (EntityDamageS2CPacket, intermediary class_8143); Minecraft is not
// served here. Components: damaged entity id, damage type id, source cause id (-1 for none), source direct id,
// source position.
package net.minecraft;

import java.util.Optional;

public record class_8143(int comp_1267, int comp_1268, int comp_1269, int comp_1270, Optional<class_243> comp_1271) {
}
