package tls;

import tech.kwik.agent15.alert.DecodeErrorException;

/** An extension could not be parsed (alert decode_error). */
public class TlsAlertException extends DecodeErrorException {

    public TlsAlertException(String message) {
        super(message);
    }
}
