// Stand-in for Minecraft 1.21.1's ChestBlockEntity (plain host).
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.*;
import net.minecraft.nbt.*;
import net.minecraft.world.Clearable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** 27 slots, saved as "Items" [{Slot, item}]. */
public class ChestBlockEntity extends BlockEntity implements Clearable {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
        clearContent();
    }

    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; setChanged(); }

    @Override
    public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) continue;
            CompoundTag e = new CompoundTag();
            // Each entry nests the stack under "item" beside an int Slot; the game merges the
            // stack's fields into the entry beside a byte Slot.
            e.putInt("Slot", i);
            e.put("item", items[i].save(reg));
            list.add(e);
        }
        tag.put("Items", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        clearContent();
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            int s = e.getInt("Slot");
            if (s >= 0 && s < items.length) items[s] = ItemStack.parse(reg, e.get("item")).orElse(ItemStack.EMPTY);
        }
    }
}
