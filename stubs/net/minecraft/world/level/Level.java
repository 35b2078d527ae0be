// Stand-in for the game: a level whose blocks can be set (unset positions are air), with its own gamerules.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    private static final BlockState AIR = new BlockState(Block.AIR);

    public final boolean f_46443_;
    private final GameRules gameRules = new GameRules();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    /** Host side: a server level when clientSide is false. */
    public Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    public int m_151558_() {
        return 320;
    }

    /** Host side. */
    public void setBlock(BlockPos pos, Block block) {
        blocks.put(pos, new BlockState(block));
    }
}
