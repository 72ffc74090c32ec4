package camera;

import android.util.ArrayMap;

import java.util.Map;

/**
 * <p>This class defines a map that allows mutable options to be added, modified, or removed.
 */
public class MutableOptionMap extends OptionMap {

    private MutableOptionMap(Map<String, Object> map) {
        super(map);
    }

    /**
     * Creates a new OptionMap that allows mutable options.
     *
     * @return the new OptionMap.
     */
    public static MutableOptionMap empty()  {
        // Starts with a fresh empty map, sharing no state with other instances.
        return new MutableOptionMap(new ArrayMap<String, Object>());
    }

    /**
     * Creates a new OptionMap that allows mutable options, containing all options
     * in the provided OptionMap.
     *
     * @param optionMap The OptionMap to copy.
     * @return the new OptionMap.
     */
    public static MutableOptionMap copyOf(OptionMap optionMap) {
        // A new map is filled key by key, so later puts here do not touch the source map.
        Map<String, Object> map = new ArrayMap<>();
        for (String id : optionMap.listKeys()) {
            map.put(id, optionMap.getOption(id));
        }

        return new MutableOptionMap(map);
    }

    /**
     * Adds all option values from another OptionMap into this OptionMap.
     *
     * @param optionMap The OptionMap to copy from.
     */
    public void putAllFrom(OptionMap optionMap) {
        // Silently does nothing if either backing map is null; entries already present are
        // overwritten by the source.
        if (options == null || optionMap.options == null) {
            return;
        }

        options.putAll(optionMap.options);
    }

    /**
     * Inserts a new option value into the option map.
     */
    public void putOption(String id, Object value) {
        // An existing value under the same id is replaced.
        options.put(id, value);
    }
}
