// Stand-in for Forge: the item registry, which gives each registered item its id.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final Registry<Item> ITEMS = new Registry<>();

    public static class Registry<T> {
        private final Map<T, ResourceLocation> keys = new HashMap<>();

        /** Host side: registers value under an id written namespace:path. */
        public T register(String id, T value) {
            keys.put(value, new ResourceLocation(id));
            return value;
        }

        /** The id of a registered value, or null. */
        public ResourceLocation getKey(T value) {
            return keys.get(value);
        }
    }
}
