// Stand-in for the game: what a hurt comes from.
package net.minecraft.world.damagesource;

public class DamageSource {
}
