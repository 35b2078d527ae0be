// Stand-in for Forge: keeps the configs that a mod registers, for the server to load.
package net.minecraftforge.fml;

import java.util.EnumMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.put(type, new ModConfig(spec));
    }

    /** Host side: the config registered for that type, or null. */
    public ModConfig getConfig(ModConfig.Type type) {
        return configs.get(type);
    }
}
