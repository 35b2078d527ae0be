// Stand-in for the game: the state of a block placed in a level.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean m_60795_() {
        return block == Block.AIR;
    }

    public Block m_60734_() {
        return block;
    }
}
