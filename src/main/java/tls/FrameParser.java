/*
 * Parses one handshake message with agent15's parser and gives it to an engine, which acts on it.
 * Extensions agent15 does not know go to the project's ExtensionParser, and any parse or
 * processing failure comes out as a CryptoException carrying a TLS alert number.
 */
package tls;

import java.io.IOException;
import java.nio.ByteBuffer;

import tech.kwik.agent15.ProtectionKeysType;
import tech.kwik.agent15.TlsConstants;
import tech.kwik.agent15.TlsProtocolException;
import tech.kwik.agent15.alert.ErrorAlert;
import tech.kwik.agent15.engine.TlsMessageParser;

/** Parses one complete handshake message and hands it to an engine. */
public final class FrameParser {

    /** Reads an extension agent15 does not know, from its type on; null leaves it unknown. */
    @FunctionalInterface
    public interface ExtensionParser {
        TlsExtension apply(ByteBuffer buffer, ParseContext context) throws TlsAlertException;
    }

    private final TlsMessageParser parser;

    public FrameParser(ExtensionParser extensionParser) {
        // A found extension is wrapped in Extensions.Adapter, so Extensions.fromAgent15 can later
        // recover the project's own TlsExtension from it.
        this.parser = new TlsMessageParser((buffer, type) -> {
            TlsExtension extension = extensionParser.apply(buffer, new ParseContext(type));
            return extension == null ? null : new Extensions.Adapter(extension);
        });
    }

    public void parse(ByteBuffer buffer, Secrets secrets, EncryptionLevel level) throws CryptoException {
        try {
            // The level's name selects agent15's ProtectionKeysType constant of the same name, so
            // the two enums must keep matching names.
            parser.parseAndProcessHandshakeMessage(buffer, secrets.engine(), ProtectionKeysType.valueOf(level.name()));
        } catch (ErrorAlert alert) {
            // Masking with 0xFF reads the alert byte as unsigned, giving a code from 0 to 255.
            throw new CryptoException(alert.getMessage(), alert.alertDescription().value & 0xFF);
        } catch (TlsProtocolException | IOException e) {
            // Failures that carry no alert are reported as internal_error.
            throw new CryptoException(e.getMessage(), TlsConstants.AlertDescription.internal_error.value);
        }
    }
}
