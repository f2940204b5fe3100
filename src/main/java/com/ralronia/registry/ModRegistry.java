/*
 * Declares the mod's deferred registers, all under the "ralronia" namespace, plus the block,
 * items, block entity type, entity types, creative tab and data component held in them. Class
 * loading runs the static initialisers, which only queue each entry's supplier in its register.
 * The game builds the real objects later, when registry events fire on the bus passed to register,
 * and only then can the holders' get() be called. Several suppliers read other holders: the block
 * entity type needs the portal block, and the creative tab needs the gun item and the gun data
 * component.
 */
package com.ralronia.registry;

import com.ralronia.block.PortalBlock;
import com.ralronia.block.PortalBlockEntity;
import com.ralronia.client.ClientHooks;
import com.ralronia.entity.GrabbedBlockEntity;
import com.ralronia.entity.PortalProjectile;
import com.ralronia.item.GunData;
import com.ralronia.item.RalroNiaItem;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All deferred registers for the ralronia mod.
 *
 * <ul>
 *   <li>Block registry: {@code block_portal}</li>
 *   <li>Item registry: {@code item_ralronia}, {@code item_dust_ender_pearl},
 *       {@code item_miniature_black_hole}</li>
 *   <li>BlockEntity type registry: {@code ralronia:portal}</li>
 *   <li>Entity registry: {@code entity_portal}, {@code grabbed_block}</li>
 *   <li>Creative tab</li>
 *   <li>Data components</li>
 * </ul>
 */
public final class ModRegistry {

    /**
     * Every register uses the namespace "ralronia", so the ids here become
     * "ralronia:block_portal", "ralronia:item_ralronia" and so on. The strings passed to the
     * entity builders repeat the same ids.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("ralronia");
    /**
     * The items register holds the ender pearl dust, the miniature black hole and the portal gun.
     * registerItem passes each factory an Item.Properties that the factory adjusts before building
     * the item.
     */
    public static final DeferredRegister.Items  ITEMS  = DeferredRegister.createItems("ralronia");
    /**
     * The one type registered here is built from PORTAL_BLOCK.get(), so its supplier needs the
     * portal block to exist by the time block entity types are created.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "ralronia");
    /**
     * Holds the portal projectile and grabbed-block entity types. Each builder's build string
     * repeats the full "ralronia:" id of its entry.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "ralronia");
    /**
     * Holds the single tab registered as "main".
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "ralronia");

    /**
     * GUN_DATA is persistent, so it is saved with GunData.CODEC, and network-synchronised, so it
     * reaches clients through GunData.STREAM_CODEC. The component needs both for gun stacks to
     * keep their data across saves and show it on clients.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "ralronia");

    // ── Data components ───────────────────────────────────────────────────────
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GunData>> GUN_DATA =
            COMPONENTS.registerComponentType("gun_data", b ->
                    b.persistent(GunData.CODEC).networkSynchronized(GunData.STREAM_CODEC));

    // ── Portal block ──────────────────────────────────────────────────────────
    public static final DeferredBlock<PortalBlock> PORTAL_BLOCK = BLOCKS.register(
            "block_portal",
            () -> new PortalBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .noCollission()
                    .noOcclusion()
                    .instabreak()
                    .explosionResistance(10000f)
                    .lightLevel(s -> 10)
                    .noLootTable()
                    .pushReaction(PushReaction.BLOCK)
                    .isValidSpawn((s, l, p, e) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .isViewBlocking((s, l, p) -> false)
            ));

    // ── Crafted items ─────────────────────────────────────────────────────────
    public static final DeferredItem<Item> DUST_ENDER_PEARL = ITEMS.registerSimpleItem(
            "item_dust_ender_pearl");

    /**
     * Stacks to one, has rare rarity, and has ENCHANTMENT_GLINT_OVERRIDE set to true, so it shows
     * the enchanted glint with no enchantments.
     */
    public static final DeferredItem<Item> MINIATURE_BLACK_HOLE = ITEMS.registerItem(
            "item_miniature_black_hole",
            p -> new Item(p.stacksTo(1).rarity(Rarity.RARE).component(
                    DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));

    // ── Portal gun ────────────────────────────────────────────────────────────
    public static final DeferredItem<RalroNiaItem> PORTAL_GUN = ITEMS.registerItem(
            "item_ralronia",
            p -> new RalroNiaItem(p.stacksTo(1)));

    // ── Block entity ──────────────────────────────────────────────────────────
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PortalBlockEntity>>
            PORTAL_BLOCK_ENTITY = BLOCK_ENTITIES.register(
            "portal",
            () -> BlockEntityType.Builder.of(PortalBlockEntity::new, PORTAL_BLOCK.get()).build(null));

    // ── Portal projectile entity ──────────────────────────────────────────────
    public static final DeferredHolder<EntityType<?>, EntityType<PortalProjectile>> PORTAL_PROJECTILE =
            ENTITIES.register("entity_portal", () ->
                    EntityType.Builder.of(PortalProjectile::new, MobCategory.MISC)
                            .sized(0.3f, 0.3f)
                            .clientTrackingRange(10)
                            .updateInterval(5)
                            .noSave()
                            .fireImmune()
                            .build("ralronia:entity_portal"));

    // ── Grabbed-block entity ──────────────────────────────────────────────────
    public static final DeferredHolder<EntityType<?>, EntityType<GrabbedBlockEntity>> GRABBED_BLOCK =
            ENTITIES.register("grabbed_block", () ->
                    EntityType.Builder.of(GrabbedBlockEntity::new, MobCategory.MISC)
                            .sized(0.98f, 0.98f)
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .build("ralronia:grabbed_block"));

    // ── Creative tab ──────────────────────────────────────────────────────────
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ralronia"))
                    .icon(() -> {
                        // The tab calls this icon supplier lazily, after registration, which is
                        // why the holders can be read here.
                        ItemStack s = new ItemStack(PORTAL_GUN.get());
                        // Without this component the icon would be a bare gun stack with no
                        // GunData; the "Chell" global model is used for the icon.
                        s.set(GUN_DATA.get(), GunData.global("Chell"));
                        return s;
                    })
                    .displayItems((params, out) -> {
                        // Gun variants: the three global models
                        for (String ch : List.of(
                                "Chell",
                                "Atlas",
                                "P-body")) {
                            // A new stack is made for each name, so each of the three entries
                            // (Chell, Atlas, P-body) carries its own GunData rather than sharing
                            // one stack.
                            ItemStack s = new ItemStack(PORTAL_GUN.get());
                            // GunData.global is given one of the three listed names, the same way
                            // the icon gets "Chell".
                            s.set(GUN_DATA.get(), GunData.global(ch));
                            out.accept(s);
                        }
                        // Additional guns supplied by the client side only
                        if (FMLEnvironment.dist.isClient()) {
                            // This runs only on the client distribution, so
                            // ClientHooks.creativeGuns is never called on a dedicated server. Its
                            // stacks are added after the three global variants.
                            for (ItemStack s : ClientHooks.creativeGuns()) out.accept(s);
                        }
                        // The tab lists entries in the order they are accepted, so the two crafted
                        // items come after all the guns.
                        out.accept(DUST_ENDER_PEARL.get());
                        out.accept(MINIATURE_BLACK_HOLE.get());
                    })
                    .build());

    /** Registers all deferred registers on the given event bus. */
    public static void register(IEventBus bus) {
        // Each call subscribes one register to the mod bus so its queued entries get created when
        // the registry events fire. An entry whose register is not attached here never reaches the
        // game.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        ENTITIES.register(bus);
        TABS.register(bus);
        COMPONENTS.register(bus);
        // The sound register from ModSounds is attached in this same call, so no separate call is
        // needed for sounds.
        ModSounds.SOUNDS.register(bus);
    }

    /**
     * The private constructor stops the class from being instantiated, since it only holds static
     * registers and holders.
     */
    private ModRegistry() { }
}
