// Stand-in for the game: a block, whose toString() gives its id (minecraft:water).
package net.minecraft.world.level.block;

public class Block {
    public static final Block AIR = new Block("minecraft:air");
    public static final Block WATER = new Block("minecraft:water");

    private final String id;

    public Block(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
