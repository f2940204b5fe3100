package com.ralronia.client.compat;

import com.ralronia.RalroNia;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModList;

/**
 * Optional hook around Distant Horizons' render state, reached through
 * reflection: its non-static, non-final fields can be saved and put back.
 *
 * DH is optional: everything here fails closed (save() null, restore no-op).
 */
public final class DistantHorizonsState {
    /**
     * Set at the start of init, so a failed hook is never retried on later saves.
     */
    private static boolean checked;
    private static Object renderState;
    private static final List<Field> FIELDS = new ArrayList<>();

    private static void init() {
        checked = true;
        if (!ModList.get().isLoaded("distanthorizons")) return;
        try {
            Class<?> clientApi = Class.forName(
                "com.seibel.distanthorizons.core.api.internal.ClientApi");
            renderState = clientApi.getField("RENDER_STATE").get(null);
            // Non-static, non-final instance fields up to (excluding) Object.
            for (Class<?> c = renderState.getClass();
                 c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())
                            || Modifier.isFinal(field.getModifiers())) continue;
                    field.setAccessible(true);
                    FIELDS.add(field);
                }
            }
            RalroNia.LOGGER.info(
                "Distant Horizons detected: portal views will skip its rendering ({} state fields tracked)",
                FIELDS.size());
        } catch (Throwable t) {
            RalroNia.LOGGER.warn(
                "Could not hook Distant Horizons render state; portal views may disturb it", t);
            // After a failure, save() returns null and restore() does nothing.
            renderState = null;
            FIELDS.clear();
        }
    }

    /** Saves the current state; null (leave DH alone) when anything fails. */
    public static Object[] save() {
        if (!checked) init();
        if (renderState == null) return null;
        // Each value sits at its field's index in FIELDS, and restore depends on that order. The
        // copy is shallow: reference fields keep the same objects, so changes inside those objects
        // are not undone.
        var values = new Object[FIELDS.size()];
        try {
            for (int i = 0; i < FIELDS.size(); i++)
                values[i] = FIELDS.get(i).get(renderState);
            return values;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Restores what {@link #save()} returned; no-op for null. */
    public static void restore(Object[] values) {
        // Does not call init, so it only acts after a save() that succeeded.
        if (values == null || renderState == null) return;
        try {
            // If a set fails partway, the earlier fields stay restored and the later ones do not.
            for (int i = 0; i < FIELDS.size(); i++)
                FIELDS.get(i).set(renderState, values[i]);
        } catch (Throwable ignored) {}
    }

    private DistantHorizonsState() {}
}
