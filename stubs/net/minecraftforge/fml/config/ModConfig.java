// Stand-in for Forge: a registered config, which the server loads from its TOML file.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModConfig {
    public enum Type { SERVER }

    private final ForgeConfigSpec spec;

    public ModConfig(ForgeConfigSpec spec) {
        this.spec = spec;
    }

    /** Host side: reads the file (none: every value takes its default), then posts ModConfigEvent on the mod bus. */
    public void load(Path file) {
        spec.load(new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING));
        FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent());
    }
}
