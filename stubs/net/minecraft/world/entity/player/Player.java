// Stand-in for the game: a player placed in a level, with health, armour and the messages it was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class Player extends LivingEntity {
    private final UUID uuid = UUID.randomUUID();
    private final DamageSources damageSources = new DamageSources();
    private final Map<EquipmentSlot, ItemStack> armour = new EnumMap<>(EquipmentSlot.class);
    private final List<String> messages = new ArrayList<>();
    private final Level level;
    private double x, y, z;
    private boolean creative, spectator;
    private float health = 20;
    public int f_19797_;

    /** Host side: a survival player with its feet at x, y, z. */
    public Player(Level level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }

    public Level m_9236_() {
        return level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public boolean m_7500_() {
        return creative;
    }

    public boolean m_5833_() {
        return spectator;
    }

    public boolean m_5842_() {
        BlockPos eyes = new BlockPos(m_146903_(), (int) Math.floor(m_20188_()), m_146907_());
        return level.m_8055_(eyes).m_60734_() == Block.WATER;
    }

    public double m_20188_() {
        return y + 1.62;
    }

    public int m_146903_() {
        return (int) Math.floor(x);
    }

    public int m_146907_() {
        return (int) Math.floor(z);
    }

    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message.text());
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return armour.getOrDefault(slot, ItemStack.EMPTY);
    }

    public DamageSources m_269291_() {
        return damageSources;
    }

    /** Lowers health; the first time it reaches 0 the player dies and LivingDeathEvent is posted. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (health <= 0) return false;
        health = Math.max(0, health - amount);
        if (health <= 0) MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this));
        return true;
    }

    /** Host side: one server tick of this player. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        f_19797_++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** Host side. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Host side. */
    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
    }

    /** Host side. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        armour.put(slot, stack);
    }

    /** Host side. */
    public float getHealth() {
        return health;
    }

    /** Host side: the texts shown to this player, in order. */
    public List<String> getMessages() {
        return messages;
    }
}
