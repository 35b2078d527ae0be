/*
 * Mod entry point: the constructor registers the SERVER config spec, subscribes one
 * PressureHandler to the Forge event bus for tick and death events, and listens for config load
 * events on the mod bus so cached protection lists are cleared.
 */
package com.brisavia.pressure;

import com.brisavia.pressure.config.PressureConfig;
import com.brisavia.pressure.event.PressureHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(PressureMod.MOD_ID)
public class PressureMod {
    public static final String MOD_ID = "pressuremod";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public PressureMod() {
        // Register config
        PressureConfig.register();
        
        MinecraftForge.EVENT_BUS.register(new PressureHandler());
        
        FMLJavaModLoadingContext.get().getModEventBus().addListener(PressureConfig::onLoad);
        
        LOGGER.info("PressureMod initialized!");
    }
}
