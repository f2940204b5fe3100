package com.ralronia.network;

import com.ralronia.RalroNia;
import com.ralronia.block.PortalBlockEntity;
import com.ralronia.client.ClientPayloads;
import com.ralronia.item.GunData;
import com.ralronia.item.RalroNiaItem;
import com.ralronia.portal.ChannelInfo;
import com.ralronia.portal.GrabHelper;
import com.ralronia.portal.PortalGeometry;
import com.ralronia.portal.PortalHelper;
import com.ralronia.portal.PortalInfo;
import com.ralronia.portal.PortalPlacement;
import com.ralronia.portal.PortalSavedData;
import com.ralronia.portal.PortalTeleporter;
import com.ralronia.registry.ModRegistry;
import com.ralronia.registry.ModSounds;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** All networking: register payload types, wire handlers, and helpers for both
 *  sides to send. */
public final class PortalNetwork {

	/** Event modes for {@link KeyEvent} (the ordinal the client sends). */
	public static final int RESET_BOTH = 0;
	public static final int RESET_A = 1;
	public static final int RESET_B = 2;
	public static final int FIRE_A = 3;
	public static final int FIRE_B = 4;
	public static final int GRAB = 5;

	/** Client -> Server: a key/mouse action for the held gun. */
	public record KeyEvent(int event) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<KeyEvent> TYPE = new CustomPacketPayload.Type<>(RalroNia.id("key_event"));
		public static final StreamCodec<ByteBuf, KeyEvent> CODEC = ByteBufCodecs.VAR_INT.map(KeyEvent::new, KeyEvent::event);
		@Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/** Client -> Server: a player teleported through a portal. Position AND velocity move
	 *  so the skip is instant and smooth. The server rejects targets too far from
	 *  either portal plane. */
	public record PlayerTeleport(BlockPos master, int face, double x, double y, double z, float yRot,
			float xRot, double vx, double vy, double vz) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<PlayerTeleport> TYPE = new CustomPacketPayload.Type<>(RalroNia.id("player_teleport"));
		public static final StreamCodec<FriendlyByteBuf, PlayerTeleport> CODEC = StreamCodec.of(
				(buf, p) -> { buf.writeBlockPos(p.master); buf.writeByte(p.face); buf.writeDouble(p.x); buf.writeDouble(p.y); buf.writeDouble(p.z); buf.writeFloat(p.yRot); buf.writeFloat(p.xRot); buf.writeDouble(p.vx); buf.writeDouble(p.vy); buf.writeDouble(p.vz); },
				buf -> new PlayerTeleport(buf.readBlockPos(), buf.readByte(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readDouble(), buf.readDouble(), buf.readDouble()));
		@Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/** Server -> Client: an entity's snapped position, rotation and velocity after a teleport. */
	public record EntitySnap(int id, double x, double y, double z, float yRot, float xRot, double vx,
			double vy, double vz) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<EntitySnap> TYPE = new CustomPacketPayload.Type<>(RalroNia.id("entity_snap"));
		public static final StreamCodec<FriendlyByteBuf, EntitySnap> CODEC = StreamCodec.of(
				(buf, p) -> { buf.writeVarInt(p.id); buf.writeDouble(p.x); buf.writeDouble(p.y); buf.writeDouble(p.z); buf.writeFloat(p.yRot); buf.writeFloat(p.xRot); buf.writeDouble(p.vx); buf.writeDouble(p.vy); buf.writeDouble(p.vz); },
				buf -> new EntitySnap(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readDouble(), buf.readDouble(), buf.readDouble()));
		@Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/** Server -> Client: a channel's state, for the gun's indicator lights. */
	public record Indicator(String uuid, String channel, int colourA, boolean portalA, int colourB, boolean portalB) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Indicator> TYPE = new CustomPacketPayload.Type<>(RalroNia.id("indicator"));
		public static final StreamCodec<ByteBuf, Indicator> CODEC = StreamCodec.composite(
				ByteBufCodecs.STRING_UTF8, Indicator::uuid,
				ByteBufCodecs.STRING_UTF8, Indicator::channel,
				ByteBufCodecs.INT, Indicator::colourA,
				ByteBufCodecs.BOOL, Indicator::portalA,
				ByteBufCodecs.INT, Indicator::colourB,
				ByteBufCodecs.BOOL, Indicator::portalB,
				Indicator::new);
		@Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/** Client -> Server: start watching a channel's indicators. */
	public record RequestIndicator(String uuid, String channel) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<RequestIndicator> TYPE = new CustomPacketPayload.Type<>(RalroNia.id("request_indicator"));
		public static final StreamCodec<ByteBuf, RequestIndicator> CODEC = StreamCodec.composite(
				ByteBufCodecs.STRING_UTF8, RequestIndicator::uuid,
				ByteBufCodecs.STRING_UTF8, RequestIndicator::channel,
				RequestIndicator::new);
		@Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/** Server -> Clients: a grab started or stopped (so the held prop renders) */
	public record GrabEvent(int grabberId, int grabbedId, float distance, boolean grabbed) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<GrabEvent> TYPE = new CustomPacketPayload.Type<>(RalroNia.id("grab_event"));
		public static final StreamCodec<ByteBuf, GrabEvent> CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, GrabEvent::grabberId,
				ByteBufCodecs.VAR_INT, GrabEvent::grabbedId,
				ByteBufCodecs.FLOAT, GrabEvent::distance,
				ByteBufCodecs.BOOL, GrabEvent::grabbed,
				GrabEvent::new);
		@Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/** Player UUID -> the set of channel keys each player is watching, so indicator
	 *  updates are PUSHED to exactly the right players instead of broadcast to everyone. */
	private static final Map<UUID, Set<String>> LISTENERS = new HashMap<>();
	/** Channels (uuid\0channel) whose indicator needs re-sending. */
	private static final Set<String> PENDING = new LinkedHashSet<>();

	private static String key(String uuid, String channel) {
		return uuid + '\0' + channel;
	}

	/** Drop the channels a player is watching. */
	public static void forget(Player player) {
		LISTENERS.remove(player.getUUID());
	}

	/** Drop all listener and pending state. */
	public static void clear() {
		LISTENERS.clear();
		PENDING.clear();
	}

	private PortalNetwork() {
	}

	// --- Registration -----------------------------------------------------

	public static void register(RegisterPayloadHandlersEvent event) {
		PayloadRegistrar r = event.registrar("1");
		// client -> server
		r.playToServer(KeyEvent.TYPE, KeyEvent.CODEC, PortalNetwork::handleKey);
		r.playToServer(RequestIndicator.TYPE, RequestIndicator.CODEC, PortalNetwork::handleRequestIndicator);
		r.playToServer(PlayerTeleport.TYPE, PlayerTeleport.CODEC, PortalNetwork::handlePlayerTeleport);
		// server -> client
		r.playToClient(Indicator.TYPE, Indicator.CODEC,
				(p, ctx) -> ClientPayloads.indicator(p) );
		r.playToClient(GrabEvent.TYPE, GrabEvent.CODEC,
				(p, ctx) -> ClientPayloads.grab(p));
		r.playToClient(EntitySnap.TYPE, EntitySnap.CODEC,
				(p, ctx) -> ClientPayloads.snap(p));
	}

	// --- Server-side handlers ---------------------------------------------

	private static void handleKey(KeyEvent p, IPayloadContext ctx) {
		if (!(ctx.player() instanceof ServerPlayer player)) return;
		int ev = p.event();
		if (ev == GRAB) {
			GrabHelper.tryGrab(player);
			return;
		}
		ItemStack gun = RalroNiaItem.getHeldGun(player);
		if (gun.isEmpty() || player.isSpectator()) return;
		if (ev == FIRE_A || ev == FIRE_B) {
			if (GrabHelper.isGrabbing(player)) GrabHelper.tryGrab(player);
			else PortalHelper.shootPortal(player, gun, ev == FIRE_A);
		} else if (ev >= RESET_BOTH && ev <= RESET_B) {
			GunData data = gun.get(ModRegistry.GUN_DATA.get());
			if (data != null) {
				// Remove the CHANNEL's A and/or B portal.
				ServerLevel level = player.serverLevel();
				PortalSavedData sd = PortalSavedData.get(level);
				for (PortalInfo info : new ArrayList<>(sd.portals)) {
					if (!info.uuid.equals(data.uuid()) || !info.channelName.equals(data.channelName())) continue;
					if (ev != RESET_BOTH && ((ev == RESET_A) != info.isTypeA)) continue;
					PortalPlacement placement = PortalPlacement.find(level, info);
					if (placement != null) placement.remove(level, null);
					else {
						// No placement found: drop the record directly; indicators must still update.
						sd.portals.remove(info);
						sd.setDirty();
						queueIndicatorUpdate(level, info.uuid, info.channelName);
					}
				}
			}
			player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
					ModSounds.FIZZLER_SHIMMY.get(), player.getSoundSource(), 0.2f, 1.0f);
		}
	}

	private static void handlePlayerTeleport(PlayerTeleport p, IPayloadContext ctx) {
		if (!(ctx.player() instanceof ServerPlayer player)) return;
		if (player.isPassenger() || player.isSpectator()) return;
		ServerLevel level = player.serverLevel();
		if (!level.isLoaded(p.master()) || !(level.getBlockEntity(p.master()) instanceof PortalBlockEntity be)) return;
		PortalPlacement portal = be.owned.get(Direction.from3DDataValue(p.face()));
		if (portal == null || !portal.hasPair() || portal.destroyed) return;
		PortalGeometry from = portal.geometry, to = portal.pairGeometry;
		Vec3 target = new Vec3(p.x(), p.y(), p.z());
		double reachFrom = 4.0 + player.getDeltaMovement().length() + Math.max(from.width(), from.height());
		double reachTo = 4.0 + Math.max(to.width(), to.height());
		// A number that is not finite fails no distance test (NaN compares false), so it is refused first.
		if (!Double.isFinite(p.x() + p.y() + p.z() + p.yRot() + p.xRot() + p.vx() + p.vy() + p.vz())
				|| player.position().distanceTo(from.planeCenter()) > reachFrom + 6.0
				|| target.distanceTo(to.planeCenter()) > reachTo) {
			RalroNia.LOGGER.debug("Rejected portal teleport for {}", player.getName().getString());
			return;
		}
		player.absMoveTo(target.x, target.y, target.z, p.yRot(), p.xRot());
		player.setYHeadRot(p.yRot());
		// Momentum survives the skip, bounded as the game bounds entity motion it sends (3.9 a tick
		// on each axis); the server keeps it, and reachFrom above reads it on the next teleport.
		Vec3 vel = new Vec3(Mth.clamp(p.vx(), -3.9, 3.9), Mth.clamp(p.vy(), -3.9, 3.9), Mth.clamp(p.vz(), -3.9, 3.9));
		player.setDeltaMovement(vel);
		player.resetFallDistance();
		player.connection.teleport(target.x, target.y, target.z, p.yRot(), p.xRot(), RelativeMovement.ALL);
		level.getChunkSource().move(player);
		PacketDistributor.sendToPlayersTrackingEntity(player, new EntitySnap(player.getId(), target.x, target.y, target.z,
				p.yRot(), p.xRot(), vel.x, vel.y, vel.z));
		PortalTeleporter.playEnterSound(player);
	}

	/** Server -> everyone tracking {@code e}: run the same snap PortalTeleporter did
	 *  server-side, so anyone watching the entity sees it through the exit. */
	public static void sendEntitySnap(Entity e, PortalTeleporter.Result r) {
		PacketDistributor.sendToPlayersTrackingEntity(e, new EntitySnap(e.getId(),
				r.pos().x, r.pos().y, r.pos().z, r.yRot(), r.xRot(),
				r.velocity().x, r.velocity().y, r.velocity().z));
	}

	/** Server -> every player: relay a grab so everyone renders the held item. */
	public static void sendGrab(Player grabber, Entity grabbed, float distance, boolean isGrabbed) {
		if (grabber.getServer() == null) return;
		GrabEvent ev = new GrabEvent(grabber.getId(), grabbed.getId(), distance, isGrabbed);
		for (ServerPlayer p : grabber.getServer().getPlayerList().getPlayers())
			if (p.connection.hasChannel(GrabEvent.TYPE)) PacketDistributor.sendToPlayer(p, ev);
	}

	private static void handleRequestIndicator(RequestIndicator p, IPayloadContext ctx) {
		if (!(ctx.player() instanceof ServerPlayer player)) return;
		LISTENERS.computeIfAbsent(player.getUUID(), k -> new HashSet<>()).add(key(p.uuid(), p.channel()));
		sendIndicator(player, p.uuid(), p.channel());
	}

	private static void sendIndicator(ServerPlayer player, String uuid, String channel) {
		ChannelInfo ch = PortalSavedData.lookupChannel(player.server, uuid, channel);
		PortalSavedData sd = PortalSavedData.get(player.serverLevel());
		if (!player.connection.hasChannel(Indicator.TYPE)) return; // client without the indicator channel
		PacketDistributor.sendToPlayer(player, new Indicator(uuid, channel, ch.colourA, sd.hasPortal(uuid, channel, true), ch.colourB, sd.hasPortal(uuid, channel, false)));
	}

	// --- Pushing indicator updates ----------------------------------------

	/** Mark a channel's indicator as stale (a portal was placed/removed/recoloured).
	 *  The {@code level} argument is currently unused. */
	public static void queueIndicatorUpdate(ServerLevel level, String uuid, String channel) {
		PENDING.add(key(uuid, channel));
	}

	/** Push all pending indicator updates to watching players. */
	public static void flushIndicators(MinecraftServer server) {
		if (PENDING.isEmpty()) return;
		List<String> keys = new ArrayList<>(PENDING);
		PENDING.clear();
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			Set<String> listening = LISTENERS.get(player.getUUID());
			if (listening == null) continue;
			for (String k : keys) {
				if (listening.contains(k)) {
					String[] parts = k.split("\0", 2);
					sendIndicator(player, parts[0], parts[1]);
				}
			}
		}
	}

	/** Re-send every channel a player is watching. */
	public static void resendIndicators(ServerPlayer player) {
		Set<String> listening = LISTENERS.get(player.getUUID());
		if (listening == null) return;
		for (String k : listening) {
			String[] parts = k.split("\0", 2);
			sendIndicator(player, parts[0], parts[1]);
		}
	}
}
