// Stand-in for the game: an item, known by the id it is registered under.
package net.minecraft.world.item;

public class Item {
}
