// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ItemStack (plain host for the ralronia mod; not the real game).
package net.minecraft.world.item;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/** patch: components set over the item's defaults (Optional.empty() = removed). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    @Nullable private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.asItem(); this.count = count; }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }

    @Nullable @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> o = patch.get(type);
        return isEmpty() ? null : (T) (o != null ? o.orElse(null) : item.defaultComponents().get(type));
    }
    public boolean has(DataComponentType<?> type) { return get(type) != null; }
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        @SuppressWarnings("unchecked") T old = (T) get(type);
        if (this == EMPTY) return null;
        if (Objects.equals(value, item == null ? null : item.defaultComponents().get(type))) patch.remove(type);
        else patch.put(type, Optional.ofNullable(value));
        return old;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.patch.putAll(patch);
        return s;
    }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return a.getItem() == b.getItem() && (a.isEmpty() || a.patch.equals(b.patch)); }

    /** {id, count, components: {"ns:path": value, "!ns:path": {}}} via the codecs. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag(), comps = new CompoundTag();
        tag.putString("id", item.toString());
        tag.putInt("count", count);
        for (var e : patch.entrySet()) {
            String id = componentId(e.getKey());
            if (id != null && e.getKey().codec() != null) comps.put(e.getValue().isEmpty() ? "!" + id : id, e.getValue().isEmpty() ? new CompoundTag() : encode(e.getKey(), e.getValue().get()));
        }
        if (!patch.isEmpty()) tag.put("components", comps);
        return tag;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag c) || !(itemById(c.getString("id")) instanceof Item it)) return Optional.empty();
        ItemStack s = new ItemStack(it, c.contains("count") ? c.getInt("count") : 1);
        CompoundTag comps = c.getCompound("components");
        for (var e : knownComponents().entrySet()) {
            if (comps.contains("!" + e.getKey())) s.patch.put(e.getValue(), Optional.empty());
            else if (comps.contains(e.getKey()) && e.getValue().codec() != null) s.patch.put(e.getValue(), decode(e.getValue(), comps.get(e.getKey())));
        }
        return Optional.of(s);
    }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) { return parse(registries, tag).orElse(EMPTY); }

    /** Count, item id, then each network-synchronized component of the patch (removal: no value). */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buf, s) -> {
        buf.writeVarInt(s.getCount());
        if (s.isEmpty()) return;
        // Item and component ids go out as strings here, while the real codec sends numeric
        // registry ids.
        buf.writeUtf(s.item.toString());
        List<Map.Entry<DataComponentType<?>, Optional<?>>> sent = new ArrayList<>();
        for (var e : s.patch.entrySet()) if (e.getKey().streamCodec() != null && componentId(e.getKey()) != null) sent.add(e);
        buf.writeVarInt(sent.size());
        for (var e : sent) {
            buf.writeUtf(componentId(e.getKey()));
            buf.writeBoolean(e.getValue().isPresent());
            e.getValue().ifPresent(v -> encode(buf, e.getKey(), v));
        }
    }, buf -> {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack s = new ItemStack((Item) itemById(buf.readUtf()), count);
        for (int n = buf.readVarInt(); n > 0; n--) {
            DataComponentType<?> type = knownComponents().get(buf.readUtf());
            s.patch.put(type, buf.readBoolean() ? Optional.of(type.streamCodec().decode(buf)) : Optional.empty());
        }
        return s;
    });

    @SuppressWarnings("unchecked")
    private static <T> void encode(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object v) { type.streamCodec().encode(buf, (T) v); }
    @SuppressWarnings("unchecked")
    private static <T> Tag encode(DataComponentType<T> type, Object v) { return type.codec().encodeStart(NbtOps.INSTANCE, (T) v).getOrThrow(); }
    private static <T> Optional<T> decode(DataComponentType<T> type, Tag t) { return Optional.of(type.codec().parse(NbtOps.INSTANCE, t).getOrThrow()); }
    @Nullable private static Object itemById(String id) {
        String[] p = id.split(":", 2);
        return p.length < 2 ? null : standin.Loader.lookup(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(p[0], p[1]));
    }

    private static Map<String, DataComponentType<?>> knownComponents() {
        Map<String, DataComponentType<?>> m = new LinkedHashMap<>();
        // Component types outside the loader registry, other than the glint override, have no id,
        // so save and the stream codec skip them; in the real game every type has a registry id.
        standin.Loader.REGISTRY.getOrDefault(Registries.DATA_COMPONENT_TYPE, Map.of()).forEach((k, v) -> m.put(k.toString(), (DataComponentType<?>) v));
        m.put("minecraft:enchantment_glint_override", DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return m;
    }
    @Nullable private static String componentId(DataComponentType<?> type) {
        for (var e : knownComponents().entrySet()) if (e.getValue() == type) return e.getKey();
        return null;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
