package dev.Ralsato.mixin;

import dev.Ralsato.Security;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_8143;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The entity damage packet is the only place the client learns who hit whom.
 */
@Mixin(class_634.class)
public class ClientPlayNetworkHandlerMixin {
    @Inject(method = "method_49034", at = @At("TAIL"))
    private void onEntityDamage(class_8143 packet, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        if (world == null) return;

        class_1297 victim = world.method_8469(packet.comp_1267());
        if (victim == null) return;
        // The source cause id is -1 when nothing caused the damage; the lookup then gives null.
        Security.onDamage(world.method_8469(packet.comp_1269()), victim, client);
    }
}
