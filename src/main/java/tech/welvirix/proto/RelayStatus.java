/*
 * Maps numeric relay status codes to enum constants and back, through the protobuf lite EnumLite
 * interface. getNumber gives a constant's number, and forNumber turns a number into its constant.
 */
package tech.welvirix.proto;

import com.google.protobuf.Internal;

public enum RelayStatus implements Internal.EnumLite {
    UNUSED(0),
    OK(100),
    RESERVATION_REFUSED(200),
    RESOURCE_LIMIT_EXCEEDED(201),
    PERMISSION_DENIED(202),
    CONNECTION_FAILED(203),
    NO_RESERVATION(204),
    MALFORMED_MESSAGE(400),
    UNEXPECTED_MESSAGE(401),
    /**
     * The -1 stored here is never handed out, because getNumber throws for this constant.
     */
    UNRECOGNIZED(-1);

    /**
     * This map delegates to forNumber, so a lookup of an unknown number through it also gives
     * null.
     */
    private static final Internal.EnumLiteMap valueMap = new Internal.EnumLiteMap() {
        @Override
        public RelayStatus findValueByNumber(int value) {
            return RelayStatus.forNumber(value);
        }
    };

    private final int number;

    @Override
    public final int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        } else {
            return this.number;
        }
    }

    /**
     * Checks 0, 100, 400 and 401 first, then switches over 200 to 204. For example, 203 gives
     * CONNECTION_FAILED, while 205, 300 or -1 give null rather than UNRECOGNIZED.
     */
    public static RelayStatus forNumber(int value) {
        if (value != 0) {
            if (value != 100) {
                if (value != 400) {
                    if (value != 401) {
                        switch(value) {
                            case 200:
                                return RESERVATION_REFUSED;
                            case 201:
                                return RESOURCE_LIMIT_EXCEEDED;
                            case 202:
                                return PERMISSION_DENIED;
                            case 203:
                                return CONNECTION_FAILED;
                            case 204:
                                return NO_RESERVATION;
                            default:
                                return null;
                        }
                    } else {
                        return UNEXPECTED_MESSAGE;
                    }
                } else {
                    return MALFORMED_MESSAGE;
                }
            } else {
                return OK;
            }
        } else {
            return UNUSED;
        }
    }

    private RelayStatus(int number) {
        this.number = number;
    }
}
