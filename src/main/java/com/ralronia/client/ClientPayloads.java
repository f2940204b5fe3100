/*
 * Applies server packets on the client: indicator updates go to ClientState, grab events add or
 * drop entries in ClientState.GRABS, and entity snaps put a non-local entity directly at a
 * server-given pose and velocity.
 */
package com.ralronia.client;

import com.ralronia.client.sound.GrabSound;
import com.ralronia.item.RalroNiaItem;
import com.ralronia.network.PortalNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side handlers for network payloads.
 */
public final class ClientPayloads {

    private ClientPayloads() {
    }

    public static void indicator(PortalNetwork.Indicator p) {
        ClientState.updateIndicator(p);
    }

    public static void grab(PortalNetwork.GrabEvent p) {
        Minecraft mc = Minecraft.getInstance();
        // A new grab, or the same grabber taking a different entity, creates a fresh entry; a
        // repeat of the current grab only updates its distance.
        if (p.grabbed()) {
            ClientState.ClientGrab g = ClientState.GRABS.get(p.grabberId());
            if (g == null || g.grabbedId != p.grabbedId()) {
                g = new ClientState.ClientGrab(p.grabberId(), p.grabbedId(), p.distance());
                ClientState.GRABS.put(p.grabberId(), g);
                // For the local player a new grab restarts firingTime and starts the grab sound on
                // the new entry.
                if (mc.player != null && mc.player.getId() == p.grabberId()) {
                    ClientState.firingTime = 0;
                    GrabSound.start(mc, g);
                }
            }
            g.distance = p.distance();
        } else {
            ClientState.GRABS.remove(p.grabberId());
        }
        // The hand bounces on both grab and release, but only when the local player is the grabber
        // and holds a gun.
        if (mc.player != null && mc.player.getId() == p.grabberId()
                && !RalroNiaItem.getHeldGun(mc.player).isEmpty()) {
            ClientState.nudgeHand(15f);
        }
    }

    public static void snap(PortalNetwork.EntitySnap p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        Entity e = mc.level.getEntity(p.id());
        // The local player is skipped, so its position stays as set by its own movement and
        // teleport prediction.
        if (e == null || e == mc.player) {
            return;
        }
        e.moveTo(p.x(), p.y(), p.z(), p.yRot(), p.xRot());
        // lerpTo with zero steps keeps interpolation from pulling the entity back, and the body
        // and head old rotations are set so living entities do not visibly turn.
        e.lerpTo(p.x(), p.y(), p.z(), p.yRot(), p.xRot(), 0);
        e.setYHeadRot(p.yRot());
        if (e instanceof LivingEntity le) {
            le.yBodyRot = p.yRot();
            le.yBodyRotO = p.yRot();
            le.yHeadRotO = p.yRot();
        }
        e.setDeltaMovement(p.vx(), p.vy(), p.vz());
    }
}
