package util;

/**
 * toString of the record-like classes: names is the ';'-separated list of the field names, in the
 * order of the values. For example, "f;g" gives Type[f=1, g=2].
 */
public final class ObjectFormatter {

    private ObjectFormatter() {
    }

    public static String format(Object[] values, Class<?> type, String names) {
        String[] fieldNames = names.isEmpty() ? new String[0] : names.split(";");
        StringBuilder builder = new StringBuilder(type.getSimpleName()).append('[');
        for (int i = 0; i < fieldNames.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(fieldNames[i]).append('=').append(values[i]);
        }
        return builder.append(']').toString();
    }
}
