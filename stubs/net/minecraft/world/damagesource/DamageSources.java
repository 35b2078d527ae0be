// Stand-in for the game: the damage sources an entity is hurt by.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource generic = new DamageSource();

    public DamageSource m_269063_() {
        return generic;
    }
}
