// Stand-in for the game: the gamerules that every level knows, each with its default and a value per level.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class GameRules {
    private static final Map<String, Type<?>> RULES = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public enum Category { PLAYER }

    public static final class Key<T> {
        private final String name;

        private Key(String name) {
            this.name = name;
        }
    }

    /** A rule type with its default and how a /gamerule text value is read (an exception for a bad one). */
    public static final class Type<T> {
        private final Object defaultValue;
        private final Function<String, Object> parser;

        private Type(Object defaultValue, Function<String, Object> parser) {
            this.defaultValue = defaultValue;
            this.parser = parser;
        }
    }

    public static class IntegerValue {
        public static Type<IntegerValue> m_46312_(int defaultValue) {
            return new Type<>(defaultValue, Integer::valueOf);
        }
    }

    public static class BooleanValue {
        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(defaultValue, text -> {
                if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException(text);
                return Boolean.valueOf(text);
            });
        }
    }

    public static <T> Key<T> m_46189_(String name, Category category, Type<T> type) {
        RULES.put(name, type);
        return new Key<>(name);
    }

    /** Host side, as /gamerule name value does. */
    public void set(String name, String value) {
        Type<?> type = RULES.get(name);
        if (type == null) throw new IllegalArgumentException("Unknown gamerule: " + name);
        values.put(name, type.parser.apply(value));
    }

    public int m_46215_(Key<IntegerValue> key) {
        return (Integer) get(key);
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return (Boolean) get(key);
    }

    private Object get(Key<?> key) {
        return values.getOrDefault(key.name, RULES.get(key.name).defaultValue);
    }
}
