// Stand-in for NeoForge 21.1's RegisterTicketControllersEvent (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;

public class RegisterTicketControllersEvent extends Event {
    public void register(TicketController controller) {
        for (TicketController c : TicketController.REGISTERED)
            if (c.id().equals(controller.id())) throw new IllegalArgumentException("Duplicate ticket controller " + controller.id());
        TicketController.REGISTERED.add(controller);
    }
}
