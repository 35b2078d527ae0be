// Stand-in for the game: the living entity that Player extends, as LivingDeathEvent names it.
package net.minecraft.world.entity;

public class LivingEntity {
}
