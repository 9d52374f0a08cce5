/*
 * Stand-in for the terminal's GPIO interface (a device), not the vendor's code. A pin drives its
 * level only once it is set as an output; pins missing from the system property gpio.pins (a
 * comma-separated list; unset means every pin) do not exist and fail with -1.
 */
package android.zyapi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CommonApi {
    private static final Map<Integer, Integer> directions = new HashMap<>();
    private static final Map<Integer, Integer> levels = new HashMap<>();

    private static boolean exists(int pin) {
        String pins = System.getProperty("gpio.pins");
        return pins == null || Arrays.asList(pins.split(",")).contains(String.valueOf(pin));
    }

    public int setGpioMode(int pin, int mode) {
        return exists(pin) ? 0 : -1;
    }

    public int setGpioDir(int pin, int dir) {
        if (!exists(pin)) return -1;
        directions.put(pin, dir);
        return 0;
    }

    public int setGpioOut(int pin, int out) {
        if (!exists(pin) || !Integer.valueOf(1).equals(directions.get(pin))) return -1;
        levels.put(pin, out);
        return 0;
    }

    /** The level a pin drives now (0 when never set), as a meter on the board would show it. */
    public static int level(int pin) {
        Integer level = levels.get(pin);
        return level == null ? 0 : level;
    }
}
