/*
 * At the end phase of each player tick, moves a stored pressure value toward a target derived from
 * water depth, then applies instant death, on-screen readouts and accumulated pressure damage.
 * Three maps keyed by player UUID carry state between ticks: smoothed pressure, fractional damage
 * not yet dealt, and a countdown that spaces debug readouts. The depth scan and the armor check
 * are helpers called from the tick, and a death event clears all three maps for that player.
 */
package com.brisavia.pressure.event;

import com.brisavia.pressure.config.PressureConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class PressureHandler {
    
    /**
     * A missing entry reads as 0.0; entries are removed on death, when the gamerule is -1, or when
     * pressure out of water falls to 0.01 or less.
     */
    private final Map<UUID, Double> currentPressureValue = new HashMap<>();
    /**
     * Carries fractions so that small per-tick amounts add up to whole damage points.
     */
    private final Map<UUID, Double> pressureDamageAccumulator = new HashMap<>();
    private final Map<UUID, Integer> debugCooldown = new HashMap<>();

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The event fires in both phases; keeping only END runs the logic once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        
        Player player = event.player;
        UUID playerId = player.m_20148_();
        
        if (player.m_7500_() || player.m_5833_()) return;
        
        Level level = player.m_9236_();
        
        int enabledValue = level.m_46469_().m_46215_(PressureConfig.PRESSURE_DAMAGE_ENABLED);
        // Only -1 switches the mechanic off; stored pressure and the damage fraction are dropped
        // so it restarts from zero, while the debug countdown is kept.
        if (enabledValue == -1) {
            currentPressureValue.remove(playerId);
            pressureDamageAccumulator.remove(playerId);
            return;
        }
        
        double depth = getDepthUnderWater(player);
        double startDepth = PressureConfig.SERVER_CONFIG.basePressureStartDepth.get();
        double pressureDecreaseRate = PressureConfig.SERVER_CONFIG.pressureDecreaseRate.get();
        boolean isInWater = isPlayerInWater(player);
        
        double targetPressure = 0;
        if (isInWater && depth > startDepth) {
            targetPressure = (depth - startDepth) * PressureConfig.SERVER_CONFIG.pressureMultiplier.get();
        }
        
        double currentPressure = currentPressureValue.getOrDefault(playerId, 0.0);
        double pressureValue;
        
        // Steps toward the target by at most one rate and clamps at it: from 0 with rate 0.05 and
        // target 0.0676, the value goes 0.05, then 0.0676.
        if (targetPressure < currentPressure) {
            pressureValue = Math.max(targetPressure, currentPressure - pressureDecreaseRate);
        } else if (targetPressure > currentPressure) {
            pressureValue = Math.min(targetPressure, 
                currentPressure + PressureConfig.SERVER_CONFIG.pressureIncreaseRate.get());
        } else {
            pressureValue = currentPressure;
        }
        
        currentPressureValue.put(playerId, pressureValue);
        
        double damageThreshold = PressureConfig.SERVER_CONFIG.damageThreshold.get();
        double instantDeathThreshold = PressureConfig.SERVER_CONFIG.instantDeathPressureThreshold.get();
        
        // Compares the smoothed value, not the target, so a fast dive still ramps up first;
        // thresholds at or below 0 skip this block.
        if (instantDeathThreshold > 0 && pressureValue >= instantDeathThreshold && isInWater) {
            boolean hasProtection = hasPressureProtection(player);
            
            if (!hasProtection) {
                if (player.m_9236_().m_46469_().m_46207_(PressureConfig.PRESSURE_DEBUG)) {
                    player.m_5661_(Component.m_237113_(
                        String.format("§c§l💀 INSTANT DEATH! Pressure reached %.2f (threshold: %.2f)!", pressureValue, instantDeathThreshold)
                    ), true);
                }
                // Passes Float.MAX_VALUE to m_6469_ and returns, so the rest of this handler is
                // skipped for the tick.
                player.m_6469_(player.m_269291_().m_269063_(), Float.MAX_VALUE);
                return;
            } else {
                if (player.m_9236_().m_46469_().m_46207_(PressureConfig.PRESSURE_DEBUG)) {
                    player.m_5661_(Component.m_237113_(
                        String.format("§6⚠️ Instant death prevented by armor! Pressure: %.2f (threshold: %.2f)", pressureValue, instantDeathThreshold)
                    ), true);
                }
            }
        }
        
        boolean debugMode = level.m_46469_().m_46207_(PressureConfig.PRESSURE_DEBUG);
        
        // After a readout the countdown is set to 20 and counts down to 0 over the next 20 ticks;
        // it prints again at 0, so readouts come every 21 ticks.
        if (debugMode) {
            int cooldown = debugCooldown.getOrDefault(playerId, 0);
            if (cooldown <= 0) {
                String depthStr = String.format("%.1f", depth);
                String pressureStr = String.format("%.2f", pressureValue);
                String targetPressureStr = String.format("%.2f", targetPressure);
                String status;
                
                if (!isInWater) {
                    status = "§aOn land";
                } else if (hasPressureProtection(player)) {
                    status = "§aProtected by armor";
                } else if (pressureValue <= damageThreshold) {
                    status = String.format("§aBelow threshold (%.1f/%.1f)", pressureValue, damageThreshold);
                } else {
                    double damageAccum = pressureDamageAccumulator.getOrDefault(playerId, 0.0);
                    status = String.format("§cPressure: %.1f | Damage: %.1f❤", pressureValue, damageAccum);
                }
                
                String instantDeathInfo = "";
                if (instantDeathThreshold > 0) {
                    if (pressureValue >= instantDeathThreshold && !hasPressureProtection(player)) {
                        instantDeathInfo = " §c§l| INSTANT DEATH ZONE!";
                    } else if (pressureValue >= instantDeathThreshold && hasPressureProtection(player)) {
                        instantDeathInfo = " §6| Would die instantly without armor!";
                    } else {
                        instantDeathInfo = String.format(" §7| Instant death at: %.1f", instantDeathThreshold);
                    }
                } else {
                    instantDeathInfo = " §7| Instant death: disabled";
                }
                
                player.m_5661_(Component.m_237113_(
                    String.format("§7[Debug] §bDepth: §f%s §7blocks | §bPressure: §f%s §7(→%s) §7| %s | §7Threshold: §f%s%s", 
                        depthStr, pressureStr, targetPressureStr, status, damageThreshold, instantDeathInfo)
                ), true);
                debugCooldown.put(playerId, 20);
            } else {
                debugCooldown.put(playerId, cooldown - 1);
            }
        } else {
            // Dropping the countdown makes the first readout immediate when debug is switched back
            // on.
            debugCooldown.remove(playerId);
        }
        
        // On land the ramp has already taken one decrease step toward 0; this takes two more, so
        // with 0.03 a pressure of 0.5 becomes 0.41 in one tick.
        if (!isInWater) {
            if (currentPressureValue.containsKey(playerId)) {
                currentPressureValue.put(playerId, Math.max(0, currentPressureValue.get(playerId) - pressureDecreaseRate * 2));
                if (currentPressureValue.get(playerId) <= 0.01) {
                    currentPressureValue.remove(playerId);
                    pressureDamageAccumulator.remove(playerId);
                }
            }
            return;
        }
        
        // Runs when f_19797_ is a multiple of 10, independent of the debug countdown, so both
        // messages can go out on the same tick.
        if (player.f_19797_ % 10 == 0 && pressureValue > 0.01) {
            // Above 0.8 of the damage threshold the readout uses its second color prefix; a
            // threshold of 0 makes this ratio infinite, which picks that prefix too.
            float progress = (float) (pressureValue / damageThreshold);
            String color = progress > 0.8F ? "§e" : "§a";
            
            // With an instant-death threshold of 5.0, the critical message starts at 4.0.
            if (instantDeathThreshold > 0 && pressureValue >= instantDeathThreshold * 0.8) {
                color = "§6§l";
                player.m_5661_(Component.m_237113_(color + String.format("CRITICAL PRESSURE: %.1f (Death at %.1f)!", pressureValue, instantDeathThreshold)), true);
            } else {
                player.m_5661_(Component.m_237113_(color + String.format("Pressure: %.1f", pressureValue)), true);
            }
        }
        
        // Any carried fraction is discarded here rather than kept for later.
        if (pressureValue <= damageThreshold) {
            pressureDamageAccumulator.remove(playerId);
            return;
        }
        
        boolean hasProtection = hasPressureProtection(player);
        
        // Armor also discards the fraction; the negated message goes out only when there was a
        // fraction to discard.
        if (hasProtection) {
            if (pressureDamageAccumulator.containsKey(playerId)) {
                pressureDamageAccumulator.remove(playerId);
                if (debugMode) {
                    player.m_5661_(Component.m_237113_("§aPressure negated by armor!"), true);
                }
            }
            return;
        }
        
        double effectivePressure = pressureValue - damageThreshold;
        
        double damagePerSecond = PressureConfig.SERVER_CONFIG.baseDamagePerSecond.get() * effectivePressure;
        // At 20 ticks per second, pressure 1.5, threshold 1.0 and base 2.0 give 0.5 × 2.0 = 1.0
        // per second, or 0.05 per tick, so about 20 ticks make one point.
        double damagePerTick = damagePerSecond / 20.0;
        
        double currentDamage = pressureDamageAccumulator.getOrDefault(playerId, 0.0);
        currentDamage += damagePerTick;
        
        // Deals whole points and keeps the rest: 2.3 deals 2 and carries 0.3.
        if (currentDamage >= 1.0) {
            int damageToApply = (int) currentDamage;
            player.m_6469_(player.m_269291_().m_269063_(), damageToApply);
            currentDamage -= damageToApply;
            
            if (debugMode) {
                player.m_5661_(Component.m_237113_(
                    String.format("§cTook §f%d §cdamage from pressure! (Effective: %.1f)", damageToApply, effectivePressure)
                ), true);
            }
        }
        
        pressureDamageAccumulator.put(playerId, currentDamage);
    }
    
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) {
            UUID playerId = player.m_20148_();
            currentPressureValue.remove(playerId);
            pressureDamageAccumulator.remove(playerId);
            debugCooldown.remove(playerId);
        }
    }
    
    /**
     * True if any worn item is a single-protection item, otherwise if the four slots match a
     * configured set position by position. An empty slot yields an empty id, which is skipped in
     * the single checks and cannot equal a configured id, since those contain a colon.
     */
    private boolean hasPressureProtection(Player player) {
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        ItemStack chestplate = player.m_6844_(EquipmentSlot.CHEST);
        ItemStack leggings = player.m_6844_(EquipmentSlot.LEGS);
        ItemStack boots = player.m_6844_(EquipmentSlot.FEET);
        
        String helmetId = getItemId(helmet);
        String chestId = getItemId(chestplate);
        String legsId = getItemId(leggings);
        String bootsId = getItemId(boots);
        
        if (!helmetId.isEmpty() && PressureConfig.isItemProtected(helmetId)) {
            return true;
        }
        if (!chestId.isEmpty() && PressureConfig.isItemProtected(chestId)) {
            return true;
        }
        if (!legsId.isEmpty() && PressureConfig.isItemProtected(legsId)) {
            return true;
        }
        if (!bootsId.isEmpty() && PressureConfig.isItemProtected(bootsId)) {
            return true;
        }
        
        for (Set<String> fullSet : PressureConfig.getFullSetProtections()) {
            if (fullSet.size() != 4) continue;
            
            List<String> setList = new ArrayList<>(fullSet);
            
            if (setList.size() >= 4) {
                String requiredHelmet = setList.get(0);
                String requiredChest = setList.get(1);
                String requiredLegs = setList.get(2);
                String requiredBoots = setList.get(3);
                
                // A correct piece worn in the wrong slot does not match.
                boolean helmetMatch = !helmet.m_41619_() && helmetId.equals(requiredHelmet);
                boolean chestMatch = !chestplate.m_41619_() && chestId.equals(requiredChest);
                boolean legsMatch = !leggings.m_41619_() && legsId.equals(requiredLegs);
                boolean bootsMatch = !boots.m_41619_() && bootsId.equals(requiredBoots);
                
                if (helmetMatch && chestMatch && legsMatch && bootsMatch) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Item registry name as namespace:path text, or an empty string when m_41619_ is true so
     * callers can skip the slot.
     */
    private String getItemId(ItemStack stack) {
        if (stack.m_41619_()) return "";
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
    }
    
    private boolean isPlayerInWater(Player player) {
        return player.m_5842_();
    }
    
    /**
     * Scans up from the block holding the eyes to the bound from m_151558_. It stops at the first
     * block for which m_60795_ is true, or at a block whose name and the name of the block above
     * both lack "water". Eyes at 50.62 and a stop at 64 give 13.38. If nothing stops the scan,
     * surfaceY stays at the eye block and the clamp returns 0.
     */
    private double getDepthUnderWater(Player player) {
        if (!isPlayerInWater(player)) return 0;
        
        double eyeY = player.m_20188_();
        int startY = (int) Math.floor(eyeY);
        
        // Scan upward from eye level to find the water surface
        int surfaceY = startY;
        for (int y = startY; y <= player.m_9236_().m_151558_(); y++) {
            BlockPos pos = new BlockPos(player.m_146903_(), y, player.m_146907_());
            BlockState state = player.m_9236_().m_8055_(pos);
            
            if (state.m_60795_()) {
                surfaceY = y;
                break;
            }
            
            // A non-water block with water above it is passed over, so a submerged block over the
            // head is not taken as the surface.
            if (!state.m_60795_() && !state.m_60734_().toString().contains("water")) {
                BlockPos abovePos = pos.m_7494_();
                BlockState aboveState = player.m_9236_().m_8055_(abovePos);
                if (!aboveState.m_60734_().toString().contains("water")) {
                    surfaceY = y;
                    break;
                }
            }
        }
        
        double depth = surfaceY - eyeY;
        return Math.max(0, depth);
    }
}
