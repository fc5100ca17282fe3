package quic;

import java.util.List;

public abstract class Lists {

    /**
     * Returns a list containing only the specified object.
     *
     * @param o the sole object to be stored in the returned list.
     * @return a list containing only the specified object.
     */
    public static List singletonList(Object o) {
        // The array is created here, so no caller holds a reference to it.
        return List.of(new Object[]{o});
    }
}
