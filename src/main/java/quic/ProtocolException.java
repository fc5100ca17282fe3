package quic;

/**
 * A QUIC transport error; it closes the connection with its code.
 */
public final class ProtocolException extends Exception {

    /**
     * The transport error codes in use, with their wire values. CRYPTO_ERROR is the base of the
     * TLS alert range 0x100 to 0x1ff.
     */
    public enum ErrorCode {
        NO_ERROR(0x00),
        INTERNAL_ERROR(0x01),
        CONNECTION_REFUSED(0x02),
        FRAME_ENCODING_ERROR(0x07),
        TRANSPORT_PARAMETER_ERROR(0x08),
        CONNECTION_ID_LIMIT_ERROR(0x09),
        PROTOCOL_VIOLATION(0x0a),
        APPLICATION_ERROR(0x0c),
        VERSION_NEGOTIATION_ERROR(0x11),
        CRYPTO_ERROR(0x100);

        private final long value;

        ErrorCode(long value) {
            this.value = value;
        }
    }

    private final ErrorCode errorCode;

    public ProtocolException(ErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode.value;
    }

    /**
     * No reason phrase is sent; the code alone names the error.
     */
    public String getReason() {
        return null;
    }
}
