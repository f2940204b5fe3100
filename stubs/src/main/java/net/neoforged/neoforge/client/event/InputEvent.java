// Stand-in for NeoForge 21.1's InputEvent (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.*;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.*;

public abstract class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }



        /**
         * Matches the key mapping against the options' attack key; NeoForge's own event checks the
         * button number instead.
         */
        public boolean isAttack() { return keyMapping == Minecraft.getInstance().options.keyAttack; }

        public boolean isUseItem() { return keyMapping == Minecraft.getInstance().options.keyUse; }

        public boolean isPickBlock() { return keyMapping == Minecraft.getInstance().options.keyPickItem; }

        public void setSwingHand(boolean value) { handSwing = value; }

        public boolean shouldSwingHand() { return handSwing; }
    }
}
