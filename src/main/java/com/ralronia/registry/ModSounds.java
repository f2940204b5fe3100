/*
 * Declares the mod's sound events through one NeoForge DeferredRegister: each constant's
 * initializer calls the private register helper, which queues a supplier under the given name and
 * returns a holder. The suppliers run only once the sound-event registry is built after SOUNDS is
 * attached, so a holder's get() works only from then on, as when TeleportTest counts PORTAL_ENTER
 * among played sounds. Callers keep the holders and play holder.get().
 */
package com.ralronia.registry;

import com.ralronia.RalroNia;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's sound events. Each is registered under its name in lower case, e.g.
 * "ralronia:portal_open_blue", which is also its key in assets/ralronia/sounds.json.
 */
public final class ModSounds {

    /** Attached to the mod bus by {@link ModRegistry#register}. */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "ralronia");

    // ── Gun ───────────────────────────────────────────────────────────────────
    public static final DeferredHolder<SoundEvent, SoundEvent> ACTIVATION = register("activation");
    public static final DeferredHolder<SoundEvent, SoundEvent> FIRE_BLUE = register("fire_blue");
    public static final DeferredHolder<SoundEvent, SoundEvent> FIRE_RED = register("fire_red");
    public static final DeferredHolder<SoundEvent, SoundEvent> FIZZLER_SHIMMY = register("fizzler_shimmy");
    public static final DeferredHolder<SoundEvent, SoundEvent> PG_INVALID_SURFACE = register("pg_invalid_surface");

    // ── Grabbing ──────────────────────────────────────────────────────────────
    public static final DeferredHolder<SoundEvent, SoundEvent> OBJECT_USE_FAILURE = register("object_use_failure");
    public static final DeferredHolder<SoundEvent, SoundEvent> OBJECT_USE_LP_LOOP = register("object_use_lp_loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> OBJECT_USE_LP_START = register("object_use_lp_start");
    public static final DeferredHolder<SoundEvent, SoundEvent> OBJECT_USE_STOP = register("object_use_stop");

    // ── Portals ───────────────────────────────────────────────────────────────
    public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_AMBIENT_LP = register("portal_ambient_lp");
    /**
     * The string is used unchanged as the registry key, so changing it also changes the key that
     * sounds.json must use for this sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_ENTER = register("portal_enter");
    public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_FIZZLE = register("portal_fizzle");
    public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_INVALID_SURFACE = register("portal_invalid_surface");
    public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_OPEN_BLUE = register("portal_open_blue");
    public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_OPEN_RED = register("portal_open_red");

    /** A variable-range event: its audible distance follows the volume it is played at. */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // The event's location comes from the same name as the register entry, so the holder's key
        // and the event's id always agree; createVariableRangeEvent sets no fixed range.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(RalroNia.id(name)));
    }

    /**
     * Only static holders live here, so no instance is ever made.
     */
    private ModSounds() { }
}
