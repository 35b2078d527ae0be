/*
 * Defines two gamerules and a SERVER-type Forge config spec, and turns the spec's two protection
 * lists into lookup collections for the tick handler. The spec and its ServerConfig holder are
 * built together in the static initializer, so the spec already exists when register() hands it
 * over. The list getters cache copies under the class lock, and onLoad drops those copies on each
 * config load or reload so the next call rebuilds them from current values.
 */
package com.brisavia.pressure.config;

import com.brisavia.pressure.PressureMod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.apache.commons.lang3.tuple.Pair;

public class PressureConfig {
    // Gamerules
    public static final GameRules.Key<GameRules.IntegerValue> PRESSURE_DAMAGE_ENABLED = 
        GameRules.m_46189_("pressureDamageEnabled", 
            GameRules.Category.PLAYER, 
            GameRules.IntegerValue.m_46312_(1));
    
    public static final GameRules.Key<GameRules.BooleanValue> PRESSURE_DEBUG = 
        GameRules.m_46189_("pressureDebug", 
            GameRules.Category.PLAYER, 
            GameRules.BooleanValue.m_46250_(false));
    
    // General settings
    public static final ServerConfig SERVER_CONFIG;
    private static final ForgeConfigSpec serverSpec;
    
    static {
        // configure runs the ServerConfig constructor on a new builder and returns the holder
        // paired with the built spec, so both describe the same entries.
        final Pair<ServerConfig, ForgeConfigSpec> specPair = 
            new ForgeConfigSpec.Builder().configure(ServerConfig::new);
        serverSpec = specPair.getRight();
        SERVER_CONFIG = specPair.getLeft();
    }
    
    public static class ServerConfig {
        public final ForgeConfigSpec.IntValue basePressureStartDepth;
        public final ForgeConfigSpec.DoubleValue pressureMultiplier;
        public final ForgeConfigSpec.DoubleValue pressureIncreaseRate;
        public final ForgeConfigSpec.DoubleValue pressureDecreaseRate;
        public final ForgeConfigSpec.DoubleValue baseDamagePerSecond;
        public final ForgeConfigSpec.DoubleValue damageThreshold;
        public final ForgeConfigSpec.DoubleValue instantDeathPressureThreshold;
        
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> singleProtectionItems;
        public final ForgeConfigSpec.ConfigValue<List<? extends List<? extends String>>> fullSetProtections;
        
        ServerConfig(ForgeConfigSpec.Builder builder) {
            // Entries are grouped under pressure, then protection; each push needs its pop, or
            // later entries nest inside the previous section.
            builder.comment("Pressure Mod Configuration").push("pressure");
            
            // At the default 10 with multiplier 0.02, eyes 13.38 blocks under the surface give a
            // target pressure of (13.38 − 10) × 0.02 = 0.0676.
            basePressureStartDepth = builder
                .comment("Depth (in blocks) where pressure starts applying")
                .defineInRange("basePressureStartDepth", 10, 1, 1024);
            
            pressureMultiplier = builder
                .comment("How much pressure increases per block below start depth")
                .defineInRange("pressureMultiplier", 0.02, 0.001, 10.0);
            
            // Upper bound on each tick's step toward the target, not a fixed step; from 0 with
            // 0.05, a target of 0.5 is reached in 10 ticks.
            pressureIncreaseRate = builder
                .comment("How fast pressure increases when going deeper (per tick)")
                .defineInRange("pressureIncreaseRate", 0.05, 0.001, 1.0);
            
            // Out of water the handler subtracts this once while ramping and twice more
            // afterwards, so 0.03 drains 0.09 per tick there.
            pressureDecreaseRate = builder
                .comment("How fast pressure decreases when going shallower (per tick)")
                .defineInRange("pressureDecreaseRate", 0.03, 0.001, 1.0);
                
            // Scaled by the pressure above damageThreshold, not the whole pressure: 2.0 with
            // pressure 1.5 over a threshold of 1.0 gives 1.0 damage per second.
            baseDamagePerSecond = builder
                .comment("Base damage per second at pressure level 1.0 (1 heart = 2 damage)")
                .defineInRange("baseDamagePerSecond", 2.0, 0.5, 100.0);
            
            damageThreshold = builder
                .comment("Pressure threshold at which players start taking damage (pressure below this value causes no damage)")
                .defineInRange("damageThreshold", 1.0, 0.0, 100.0);
            
            // The handler acts only on values above 0, so both the -1 default and 0 leave the
            // check off.
            instantDeathPressureThreshold = builder
                .comment("Pressure level at which player instantly dies (set to -1 to disable this feature)")
                .comment("Example: 5.0 means player dies immediately when pressure reaches 5.0 or higher")
                .defineInRange("instantDeathPressureThreshold", -1.0, -1.0, 1000.0);
            
            builder.pop();
            
            builder.comment("Armor Protection Configuration").push("protection");
            
            // Any listed id worn in any of the four armor slots protects on its own; entries must
            // be strings containing a colon.
            singleProtectionItems = builder
                .comment(
                    "Items that alone provide full pressure protection (single item is enough).",
                    "Format: \"minecraft:item_name\"",
                    "Examples: \"minecraft:turtle_helmet\", \"minecraft:iron_helmet\""
                )
                .defineList("singleProtectionItems", 
                    List.of(), 
                    obj -> obj instanceof String && ((String) obj).contains(":"));
            
            // Order matters: the handler matches index 0 to 3 against head, chest, legs and feet.
            fullSetProtections = builder
                .comment(
                    "Full armor sets that provide pressure protection when ALL pieces are worn.",
                    "Each set is a list of exactly 4 items (helmet, chestplate, leggings, boots).",
                    "If any piece is missing or different, protection is NOT granted.",
                    "Format: [\"minecraft:item_helmet\", \"minecraft:item_chestplate\", \"minecraft:item_leggings\", \"minecraft:item_boots\"]"
                )
                .defineList("fullSetProtections", 
                    List.of(), 
                    obj -> {
                        if (!(obj instanceof List)) return false;
                        List<?> list = (List<?>) obj;
                        if (list.size() != 4) return false;
                        for (Object item : list) {
                            if (!(item instanceof String) || !((String) item).contains(":")) {
                                return false;
                            }
                        }
                        return true;
                    });
            
            builder.pop();
        }
    }
    
    /**
     * null means not built since the last load; both fields are only touched inside the
     * synchronized methods.
     */
    private static Set<String> cachedSingleItems = null;
    private static List<Set<String>> cachedFullSets = null;
    
    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, serverSpec);
    }
    
    @SubscribeEvent
    public static void onLoad(final ModConfigEvent event) {
        clearCache();
        PressureMod.LOGGER.info("Pressure config reloaded!");
    }
    
    public static synchronized void clearCache() {
        cachedSingleItems = null;
        cachedFullSets = null;
    }
    
    /**
     * Returns the cached set itself, shared by every caller until clearCache; duplicate ids
     * collapse into one entry, and a null list leaves the set empty.
     */
    public static synchronized Set<String> getSingleProtectionItems() {
        if (cachedSingleItems == null) {
            cachedSingleItems = new HashSet<>();
            List<? extends String> items = SERVER_CONFIG.singleProtectionItems.get();
            if (items != null) {
                cachedSingleItems.addAll(items);
            }
        }
        return cachedSingleItems;
    }
    
    /**
     * Lists of other sizes are dropped. LinkedHashSet keeps insertion order for the position
     * match, but a list that repeats an id shrinks below four here and the handler then skips it.
     */
    public static synchronized List<Set<String>> getFullSetProtections() {
        if (cachedFullSets == null) {
            cachedFullSets = new ArrayList<>();
            List<? extends List<? extends String>> sets = SERVER_CONFIG.fullSetProtections.get();
            if (sets != null) {
                for (List<? extends String> set : sets) {
                    if (set.size() == 4) {
                        // Keeps helmet, chestplate, leggings, boots order
                        cachedFullSets.add(new LinkedHashSet<>(set));
                    }
                }
            }
        }
        return cachedFullSets;
    }
    
    public static boolean isItemProtected(String itemId) {
        return getSingleProtectionItems().contains(itemId);
    }
}
