// Stand-in for NeoForge 21.1's NeoForge (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.*;

public class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
