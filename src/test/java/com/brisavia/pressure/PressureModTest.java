/*
 * Drives the mod through the stubbed game as a server would: the mod is built once, each test
 * first reloads the server config from a temp TOML file, and players are ticked in water columns
 * of a Level made afresh for each test instance. Assertions read three things: the messages a
 * player was shown, its health, and the mod's log lines gathered in LOG. Several tests reload the
 * config or set gamerules between ticks to check that later ticks follow the new values.
 */
package com.brisavia.pressure;

import static com.brisavia.pressure.example.ServerExample.moveTo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.brisavia.pressure.example.ServerExample;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test plays the server: the mod is constructed once, as the loader does, and each test loads its config. */
class PressureModTest {
    /** Target pressure 2.0 at depth 30, reached in two ticks: 1.0 over the default threshold. */
    private static final String FAST = "[pressure]\npressureMultiplier = 0.1\npressureIncreaseRate = 1.0\n";
    /**
     * Static and shared by every test, so it holds all their log lines; checks either look for a
     * line anywhere or compare counts taken before and after a step.
     */
    private static final StringWriter LOG = new StringWriter();
    @TempDir
    static Path dir;
    /**
     * JUnit makes a new instance per test by default, so each test gets an empty level with
     * default gamerules; players made within one test share its column.
     */
    private final Level level = new Level(false);
    private final GameRules rules = level.m_46469_();

    @BeforeAll
    static void startMod() throws ReflectiveOperationException {
        Logger logger = (Logger) org.apache.logging.log4j.LogManager.getLogger(PressureMod.MOD_ID);
        WriterAppender appender = WriterAppender.createAppender(
            PatternLayout.newBuilder().withPattern("%m%n").build(), null, LOG, "test", false, true);
        appender.start();
        logger.addAppender(appender);
        logger.setLevel(org.apache.logging.log4j.Level.INFO);
        // The appender is attached first so the log line from construction lands in LOG; the event
        // bus is static, so the mod is built once for the class, not per test.
        ServerExample.startMod(PressureMod.class);
    }

    @BeforeEach
    void defaults() throws IOException {
        // An empty file puts every config value at its default, so no test inherits the config an
        // earlier test loaded.
        config("");
    }

    private static void config(String toml) throws IOException {
        ServerExample.loadServerConfig(Files.writeString(dir.resolve("pressuremod-server.toml"), toml));
    }

    private Player dive(double depth) {
        return ServerExample.dive(level, depth);
    }

    /**
     * Returns a live subList view of the player's messages: read it before that player ticks
     * again, after which it is no longer valid.
     */
    private static List<String> tick(Player player, int ticks) {
        int shown = player.getMessages().size();
        for (int i = 0; i < ticks; i++) player.tick();
        return player.getMessages().subList(shown, player.getMessages().size());
    }

    private static void wear(Player player, EquipmentSlot slot, String id) {
        player.setItemSlot(slot, new ItemStack(ForgeRegistries.ITEMS.register(id, new Item())));
    }

    private static String last(Player player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    @Test
    void loadingTheModJoinsOneHandlerAndTheConfigListener() {
        assertTrue(LOG.toString().contains("PressureMod initialized!"));
        assertTrue(LOG.toString().contains("Pressure config reloaded!"));
        // Target 1.0 at 0.05 a tick: one handler, END phase only.
        assertEquals(List.of("§aPressure: 0.5"), tick(dive(60), 10));
    }

    @Test
    void configIsReadEachTickAndAReloadChangesWhoIsProtected() throws IOException {
        String protection = "\n[protection]\nsingleProtectionItems = [\"minecraft:turtle_helmet\"]";
        config(FAST + "baseDamagePerSecond = 20.0" + protection);
        Player diver = dive(30);
        wear(diver, EquipmentSlot.HEAD, "minecraft:turtle_helmet");
        assertEquals(List.of("§ePressure: 2.0"), tick(diver, 10));
        assertEquals(20, diver.getHealth());
        // split drops only trailing empty strings and LOG ends with a line break, so the piece
        // count is the reload lines plus one; only the difference is compared.
        int reloads = LOG.toString().split("Pressure config reloaded!").length;
        config(FAST + "baseDamagePerSecond = 20.0");
        assertEquals(reloads + 1, LOG.toString().split("Pressure config reloaded!").length);
        // Without the list the next tick costs a point: 20 per second is one a tick at effective
        // pressure 1.0, the 2.0 reached minus the threshold 1.0.
        tick(diver, 1);
        assertEquals(19, diver.getHealth());
    }

    @Test
    void valueOutOfRangeTakesItsDefault() throws IOException {
        config("[pressure]\npressureIncreaseRate = 5.0\nbasePressureStartDepth = 0");
        assertEquals(List.of("§aPressure: 0.5"), tick(dive(60), 10));
    }

    @Test
    void gamerulesSwitchTheModOffAndTheDebugOn() {
        Player diver = dive(60);
        tick(diver, 10);
        rules.set("pressureDamageEnabled", "-1");
        assertEquals(List.of(), tick(diver, 10));
        rules.set("pressureDamageEnabled", "0");
        // The 0.5 here, not 1.0, shows that pressure built before the rule was -1 is not carried
        // through the ten off ticks.
        assertEquals(List.of("§aPressure: 0.5"), tick(diver, 10));
        rules.set("pressureDebug", "true");
        assertTrue(tick(diver, 1).get(0).startsWith("§7[Debug]"));
    }

    @Test
    void pressureStepsTowardTheDepthTargetAndNeverPassesIt() throws IOException {
        Player diver = dive(30);
        // The depth-30 target of 0.40, as the debug readout shows, is reached in eight steps of
        // 0.05; both messages, on ticks 10 and 20, stay there.
        assertEquals(List.of("§aPressure: 0.4", "§aPressure: 0.4"), tick(diver, 20));
        moveTo(diver, 60);
        tick(diver, 40);
        moveTo(diver, 20);
        // The one message falls on tick 70: ten falling ticks from 1.0 reading 0.7 imply 0.03 a
        // tick.
        assertEquals(List.of("§aPressure: 0.7"), tick(diver, 19));
        config("[pressure]\npressureDecreaseRate = 0.9");
        // By tick 79 pressure is about 0.43; a 0.9 step would go below zero, but it stops at 0.2,
        // the target at depth 20.
        assertEquals(List.of("§aPressure: 0.2"), tick(diver, 1));
    }

    @Test
    void depthRunsFromTheEyesToTheFirstAirOrADryBlock() {
        rules.set("pressureDebug", "true");
        // Eyes at depth 30 sit at y 33, the surface's top being 63; dry has its eyes at 63.5, in
        // the air.
        Player open = dive(30), capped = dive(30), dry = dive(-0.5);
        level.setBlock(new BlockPos(0, 45, 0), new Block("minecraft:stone"));
        // One stone at 45 leaves open at 30.0; capped, ticked after stones fill 50 and 51, reads
        // 17.0, which is 50 minus the eyes at 33.
        assertTrue(tick(open, 1).get(0).contains("Depth: §f30.0"));
        level.setBlock(new BlockPos(0, 50, 0), new Block("minecraft:stone"));
        level.setBlock(new BlockPos(0, 51, 0), new Block("minecraft:stone"));
        assertTrue(tick(capped, 1).get(0).contains("Depth: §f17.0"));
        assertTrue(tick(dry, 1).get(0).contains("Depth: §f0.0 §7blocks | §bPressure: §f0.00 §7(→0.00) §7| §aOn land"));
    }

    @Test
    void damageDealsWholePointsCarriesTheFractionAndDropsItAtTheThreshold() throws IOException {
        config(FAST + "pressureDecreaseRate = 1.0\nbaseDamagePerSecond = 5.0");
        Player diver = dive(30);
        // At effective pressure 1.0, 5 per second is 0.25 a tick from tick 2, when pressure
        // reaches 2.0, so the fourth quarter makes the point on tick 5.
        tick(diver, 4);
        assertEquals(20, diver.getHealth());
        tick(diver, 1);
        assertEquals(19, diver.getHealth());
        tick(diver, 3);
        moveTo(diver, 20);
        tick(diver, 1);
        moveTo(diver, 30);
        // Three ticks back at depth 30 with no point show that the 0.75 carried before the climb
        // was dropped; had it been kept, the first of them would have made a point.
        tick(diver, 3);
        assertEquals(19, diver.getHealth());
        tick(diver, 1);
        assertEquals(18, diver.getHealth());
    }

    @Test
    void instantDeathAtItsThresholdWithAWarningFrom80Percent() throws IOException {
        config("[pressure]\npressureMultiplier = 0.1\npressureIncreaseRate = 0.25\ninstantDeathPressureThreshold = 3.0");
        Player diver = dive(50);
        // At 0.25 a tick the tick-10 message shows 2.5, over 80% of 3.0 (2.4), as a warning; tick
        // 11 reaches 2.75 and the player lives; tick 12 reaches 3.0, equal to the threshold.
        assertEquals(List.of("§6§lCRITICAL PRESSURE: 2.5 (Death at 3.0)!"), tick(diver, 11));
        assertTrue(diver.getHealth() > 0);
        tick(diver, 1);
        assertEquals(0, diver.getHealth());
    }

    @Test
    void armourStopsInstantDeathAndNoneComesOnLand() throws IOException {
        config(FAST + "instantDeathPressureThreshold = 1.5\n[protection]\nsingleProtectionItems = [\"minecraft:turtle_helmet\"]");
        Player diver = dive(30);
        wear(diver, EquipmentSlot.HEAD, "minecraft:turtle_helmet");
        tick(diver, 5);
        assertEquals(20, diver.getHealth());
        diver.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        moveTo(diver, -10);
        // One tick on land takes pressure only to about 1.91, still over 1.5, so being out of the
        // water is what prevents death.
        tick(diver, 1);
        assertEquals(20, diver.getHealth());
    }

    @Test
    void oneListedItemInAnyArmourSlotProtects() throws IOException {
        config(FAST + "baseDamagePerSecond = 20.0\n[protection]\nsingleProtectionItems = [\"minecraft:turtle_helmet\"]");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            Player diver = dive(30);
            wear(diver, slot, "minecraft:turtle_helmet");
            // Unprotected, tick 2 would already cost a point at 20 per second.
            tick(diver, 3);
            assertEquals(20, diver.getHealth(), slot.name());
        }
    }

    @Test
    void aFullSetProtectsOnlySlotBySlotInItsOrderAndWithoutRepeatedIds() throws IOException {
        config(FAST + "baseDamagePerSecond = 20.0\n[protection]\nfullSetProtections = ["
            + "[\"a:helmet\", \"a:chest\", \"a:legs\", \"a:boots\"], [\"b:plate\", \"b:plate\", \"b:legs\", \"b:boots\"]]");
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        String[][] worn = {{"a:helmet", "a:chest", "a:legs", "a:boots"}, {"a:boots", "a:chest", "a:legs", "a:helmet"},
            {"b:legs", "a:chest", "a:legs", "a:boots"}, {"b:plate", "b:plate", "b:legs", "b:boots"}};
        // Only set a in its own order keeps 20; swapped helmet and boots, a foreign piece, and set
        // b, whose list repeats b:plate, each lose the point an unprotected diver loses.
        float[] health = {20, 19, 19, 19};
        for (int i = 0; i < worn.length; i++) {
            Player diver = dive(30);
            for (int s = 0; s < 4; s++) wear(diver, slots[s], worn[i][s]);
            tick(diver, 2);
            assertEquals(health[i], diver.getHealth(), String.join(",", worn[i]));
        }
    }

    @Test
    void debugShowsAReadoutEvery21TicksAndEachEvent() throws IOException {
        rules.set("pressureDebug", "true");
        Player diver = dive(30);
        List<String> shown = tick(diver, 21);
        // The first tick already shows a readout: 0.05 after one step toward 0.40, shown as 0.1 at
        // one decimal; the three messages include it.
        assertEquals("§7[Debug] §bDepth: §f30.0 §7blocks | §bPressure: §f0.05 §7(→0.40) §7| §aBelow threshold (0.1/1.0)"
            + " | §7Threshold: §f1.0 §7| Instant death: disabled", shown.get(0));
        assertEquals(3, shown.size());
        // Tick 22 shows the next readout; shown must not be read after this.
        assertTrue(tick(diver, 1).get(0).startsWith("§7[Debug]"));

        config(FAST + "baseDamagePerSecond = 20.0\ninstantDeathPressureThreshold = 3.0\n"
            + "[protection]\nsingleProtectionItems = [\"minecraft:turtle_helmet\"]");
        diver = dive(30);
        tick(diver, 2);
        assertEquals("§cTook §f1 §cdamage from pressure! (Effective: 1.0)", last(diver));
        wear(diver, EquipmentSlot.FEET, "minecraft:turtle_helmet");
        tick(diver, 1);
        assertEquals("§aPressure negated by armor!", last(diver));
        diver.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        moveTo(diver, 50);
        tick(diver, 1);
        assertEquals("§c§l💀 INSTANT DEATH! Pressure reached 3.00 (threshold: 3.00)!", last(diver));
    }

    @Test
    void outOfTheWaterPressureFallsFasterAndDeathClearsIt() {
        Player diver = dive(60);
        tick(diver, 20);
        moveTo(diver, -10);
        assertEquals(List.of(), tick(diver, 5));
        moveTo(diver, 60);
        // 1.0 falls by 0.09 a tick on land, to 0.55, then climbs 0.05 a tick.
        assertEquals(List.of("§aPressure: 0.8"), tick(diver, 5));
        rules.set("pressureDebug", "true");
        tick(diver, 1);
        diver.m_6469_(diver.m_269291_().m_269063_(), 20);
        // 0.05 is one step from zero, so the death cleared the pressure.
        assertTrue(tick(diver, 1).get(0).startsWith("§7[Debug] §bDepth: §f60.0 §7blocks | §bPressure: §f0.05 "));
    }

    @Test
    void skippedPlayersKeepTheirPressure() {
        Player diver = dive(60);
        tick(diver, 10);
        diver.setGameMode(true, false);
        assertEquals(List.of(), tick(diver, 10));
        diver.setGameMode(false, true);
        assertEquals(List.of(), tick(diver, 10));
        diver.setGameMode(false, false);
        // 1.0 is the earlier 0.5 plus ten steps, so the twenty creative and spectator ticks
        // neither moved nor cleared pressure.
        assertEquals(List.of("§ePressure: 1.0"), tick(diver, 10));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, diver));
        assertEquals("§ePressure: 1.0", last(diver));
        assertEquals(List.of(), tick(ServerExample.dive(new Level(true), 60), 10));
    }
}
