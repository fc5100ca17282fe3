package quic;

import java.util.List;

public abstract class ObjectListUtil {
    public static List listOf(Object element) {
        // The element is passed to List.of as the only entry of a new array.
        return List.of(new Object[]{element});
    }
}
