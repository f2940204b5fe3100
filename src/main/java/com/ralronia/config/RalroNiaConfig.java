/*
 * Declares the mod's settings as two NeoForge config specs, both built once in the static
 * initializer. COMMON_SPEC holds Portal Gun gameplay options: grab weight, shot range, what shots
 * pass through, portal resizing and projectile chunk loading. CLIENT_SPEC holds the equip sound,
 * the crosshair indicator size and the portal rendering options. Each option sits under a
 * "ralronia" section of its spec and is exposed as a typed value handle that other code reads with
 * get(). The fields are assigned only inside the static block, which is what lets them be final.
 */
package com.ralronia.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class RalroNiaConfig {

    /**
     * Holds only the options defined on the first builder before its build() call.
     */
    public static final ModConfigSpec COMMON_SPEC;
    /**
     * Built from a separate builder, so none of the common options appear in it.
     */
    public static final ModConfigSpec CLIENT_SPEC;

    public static final ModConfigSpec.IntValue ENTITY_GRAB_WEIGHT_BASE;
    public static final ModConfigSpec.IntValue MAX_SHOOT_DISTANCE;
    public static final ModConfigSpec.BooleanValue CAN_FIRE_THROUGH_GLASS;
    public static final ModConfigSpec.BooleanValue CAN_FIRE_THROUGH_LIQUID;
    public static final ModConfigSpec.BooleanValue CAN_PORTALS_RESIZE_WHEN_CREATED;
    public static final ModConfigSpec.BooleanValue CAN_PORTAL_PROJECTILES_CHUNKLOAD;

    public static final ModConfigSpec.BooleanValue EQUIP_ITEM_SOUND;
    public static final ModConfigSpec.IntValue RALRONIA_INDICATOR_SIZE;
    public static final ModConfigSpec.BooleanValue SEE_THROUGH_PORTALS;
    public static final ModConfigSpec.BooleanValue SEE_THROUGH_WITH_SHADERS;
    public static final ModConfigSpec.BooleanValue FANCY_PORTALS;

    static {
        var b = new ModConfigSpec.Builder();
        // Opens the "ralronia" section; every define until the matching pop() lands inside it.
        b.comment("Config options relating to the use of the Portal Gun")
         .push("ralronia");

        ENTITY_GRAB_WEIGHT_BASE = b
                .comment("Base Weight that the Portal Gun is allowed to carry, in percentile (%)",
                         "Set this to 0 to disable grabbing of blocks and entities which are not part of this mod.")
                .translation("ralronia.configuration.entityGrabWeightBase")
                .defineInRange("entityGrabWeightBase", 100, 0, 10_000);

        // PortalProjectile reads this both as a distance cap and, divided by 5, as a tick
        // lifetime. For example, the default of 10,000 gives 2,010 ticks.
        MAX_SHOOT_DISTANCE = b
                .comment("Maximum distance to fire portals from the Portal Gun.")
                .translation("ralronia.configuration.maxShootDistance")
                .defineInRange("maxShootDistance", 10_000, 1, 100_000);

        CAN_FIRE_THROUGH_GLASS = b
                .comment("Can the projectile fired by the Portal Gun go through glass?")
                .translation("ralronia.configuration.canFireThroughGlass")
                .define("canFireThroughGlass", false);

        // PortalProjectile maps true to a ray trace that ignores fluids, and false to one that
        // stops at any fluid.
        CAN_FIRE_THROUGH_LIQUID = b
                .comment("Can the projectile fired by the Portal Gun go through liquid?")
                .translation("ralronia.configuration.canFireThroughLiquid")
                .define("canFireThroughLiquid", false);

        // Passed straight to PortalHelper.spawnPortal when a projectile hits a block.
        CAN_PORTALS_RESIZE_WHEN_CREATED = b
                .comment("Can the portal that spawns from the projectile be resized downwards if the full size won't fit?")
                .translation("ralronia.configuration.canPortalsResizeWhenCreated")
                .define("canPortalsResizeWhenCreated", true);

        // When false, PortalProjectile.tick never calls ProjectileChunkLoader.update, so its
        // chunks load only through other means.
        CAN_PORTAL_PROJECTILES_CHUNKLOAD = b
                .comment("Can the portal projectile (that you fire from the portal gun) chunk load?",
                         "Disabling this might cause issues.")
                .translation("ralronia.configuration.canPortalProjectilesChunkload")
                .define("canPortalProjectilesChunkload", true);

        // Must come before build() so the section is closed in the finished spec.
        b.pop();  // "ralronia"
        COMMON_SPEC = b.build();

        // -------- Client-side options -------
        var c = new ModConfigSpec.Builder();
        // Same section name as the common spec, but inside the separate client spec.
        c.push("ralronia");

        EQUIP_ITEM_SOUND = c
                .comment("Play a sound when the Portal Gun is equipped?")
                .translation("ralronia.configuration.equipItemSound")
                .define("equipItemSound", true);

        // Percentage from 0 to 100, default 30; the comment gives 0 as the way to disable it.
        RALRONIA_INDICATOR_SIZE = c
                .comment("The size of the indicator around the crosshairs when you hold the Portal Gun.",
                         "Value is in percentage",
                         "0 to disable.")
                .translation("ralronia.configuration.ralroniaIndicatorSize")
                .defineInRange("ralroniaIndicatorSize", 30, 0, 100);

        SEE_THROUGH_PORTALS = c
                .comment("Enable rendering to see through portals?",
                         "This renders the world a second time for each visible portal pair, so it costs some FPS.",
                         "Works with Sodium, Iris and Distant Horizons (DH's far terrain is not drawn inside portal views).")
                .translation("ralronia.configuration.seeThroughPortals")
                .define("seeThroughPortals", true);

        // Only relevant while seeThroughPortals is on and an Iris shader pack is active.
        SEE_THROUGH_WITH_SHADERS = c
                .comment("Keep see-through portals while an Iris shader pack is on?",
                         "The portal view is drawn through the shader pack too, so each visible portal runs the pack a second time",
                         "(expect roughly half your FPS while looking at one). Turn this off if a shader pack misbehaves with it;",
                         "portals then show their closed surface while shaders are on.")
                .translation("ralronia.configuration.seeThroughWithShaders")
                .define("seeThroughWithShaders", true);

        FANCY_PORTALS = c
                .comment("Enable rendering portals with shaders?")
                .translation("ralronia.configuration.fancyPortals")
                .define("fancyPortals", true);

        c.pop();  // "ralronia"
        CLIENT_SPEC = c.build();
    }

    /**
     * Holder class for static fields only; never instantiated.
     */
    private RalroNiaConfig() {}
}
