package com.ralronia.client.sound;

import com.ralronia.client.ClientPortalCache;
import com.ralronia.portal.PortalPlacement;
import com.ralronia.registry.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Looping ambient sound at the centre of a single open portal, fading with distance.
 */
public class PortalAmbienceSound extends AbstractTickableSoundInstance {
	private final PortalPlacement portal;

	/**
	 * The portal must already have geometry, because its centre is read here.
	 */
	public PortalAmbienceSound(PortalPlacement portal) {
		super(ModSounds.PORTAL_AMBIENT_LP.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
		this.portal = portal;
		this.looping = true;
		this.delay = 0;
		this.volume = 0.05f;
		this.pitch = 1f;
		this.attenuation = Attenuation.LINEAR;
		// The position is read only once, so the sound stays where the portal's centre was at
		// creation.
		Vec3 c = portal.geometry.center();
		this.x = c.x;
		this.y = c.y;
		this.z = c.z;
	}

	@Override
	public void tick() {
		// Stop as soon as the portal closes or the client stops knowing about it.
		if (portal.destroyed || !ClientPortalCache.all().contains(portal)) {
			stop();
		}
	}
}
