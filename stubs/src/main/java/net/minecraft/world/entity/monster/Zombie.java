// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Zombie (plain host for the ralronia mod; not the real game).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Falls, walks by xxa/zza and holds items (setItemInHand); no AI. */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); speed = 0.092f; }
    public Zombie(Level level) { this(EntityType.ZOMBIE, level); }
}
