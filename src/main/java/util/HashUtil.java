package util;

import java.util.Arrays;

/**
 * hashCode of the record-like classes: it agrees with their Arrays.equals or Arrays.deepEquals
 * equality over the same fields.
 */
public final class HashUtil {

    private HashUtil() {
    }

    public static int hash(Class<?> type, Object[] fields) {
        return 31 * type.getName().hashCode() + Arrays.deepHashCode(fields);
    }
}
