// Example: plays the server's part for the mod on the stand-in of the game and Forge.
package com.brisavia.pressure.example;

import java.nio.file.Path;

import com.brisavia.pressure.PressureMod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Arguments: the server config file, the depth of the player's eyes below the water surface, the
 * number of ticks, then any gamerules as name=value.
 */
public class ServerExample {
    /** The top water block of the column at x 0, z 0; above it is air. */
    public static final int SURFACE = 62;

    public static void main(String[] args) throws ReflectiveOperationException {
        System.setProperty("log4j2.level", "INFO");
        startMod(PressureMod.class);
        loadServerConfig(Path.of(args[0]));
        Level level = new Level(false);
        Player player = dive(level, Double.parseDouble(args[1]));
        for (int i = 3; i < args.length; i++) {
            String[] rule = args[i].split("=", 2);
            level.m_46469_().set(rule[0], rule[1]);
        }
        int ticks = Integer.parseInt(args[2]);
        float health = player.getHealth();
        int shown = 0;
        for (int tick = 0; tick < ticks && health > 0; tick++) {
            player.tick();
            for (; shown < player.getMessages().size(); shown++) {
                System.out.println("tick " + player.f_19797_ + ": " + player.getMessages().get(shown));
            }
            if (player.getHealth() != health) {
                health = player.getHealth();
                System.out.println("tick " + player.f_19797_ + ": health " + health + (health > 0 ? "" : ", died"));
            }
        }
    }

    /** Constructs the class that @Mod marks, as the loader does. */
    public static Object startMod(Class<?> modClass) throws ReflectiveOperationException {
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClass + " is no @Mod");
        return modClass.getDeclaredConstructor().newInstance();
    }

    /** Loads the registered server config from file (none: the defaults), which posts the config event. */
    public static void loadServerConfig(Path file) {
        ModLoadingContext.get().getConfig(ModConfig.Type.SERVER).load(file);
    }

    /** Builds the water column in level and puts a survival player in it, its eyes depth below the surface. */
    public static Player dive(Level level, double depth) {
        for (int y = 0; y <= SURFACE; y++) {
            level.setBlock(new BlockPos(0, y, 0), Block.WATER);
        }
        Player player = new Player(level, 0, 0, 0);
        moveTo(player, depth);
        return player;
    }

    /** Moves the player in the column so that its eyes are depth below the surface (negative: above it). */
    public static void moveTo(Player player, double depth) {
        player.setPos(0.5, SURFACE + 1 - depth - 1.62, 0.5);
    }
}
