/*
 * Converts QUIC transport parameters between a ConnectionSettings object and the bytes of a TLS
 * extension. encode writes a 2-byte type (57), a 2-byte length it fills in at the end, and then
 * one id/length/value record per parameter; which records appear depends on the client flag. parse
 * is the reverse: it checks the type, then parseParams walks the records into local defaults and
 * builds a ConnectionSettings from them. CryptoStream.parseParameters peeks the type with
 * isValidType and rewinds the buffer before calling parse, so parse always starts at the type
 * field. Equality, hashing and toString all go through the same three-field array.
 */
package quic;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.ExtensionBase;
import tls.TlsExtension;
import util.HashUtil;
import util.ObjectFormatter;

final class TransportParametersExtension extends ExtensionBase implements TlsExtension {

    /**
     * Only read by fields(), so it affects equals, hashCode and toString but not the encoded
     * bytes.
     */
    private final int version;
    private final ConnectionSettings parameters;

    /**
     * Chooses which parameters encode writes: the original destination id, the stateless reset
     * token and the retry source id are written only when this is false. On the parse path the
     * caller decides the value; CryptoStream passes the peer's role.
     */
    private final boolean client;


    TransportParametersExtension(int version, ConnectionSettings parameters, boolean client) {
        this.version = version;
        this.parameters = parameters;
        this.client = client;
    }

    /**
     * Each constant's code is the numeric id written on the wire and compared against in
     * parseParams; codes run 0 to 17, and the last constant is 0x20.
     */
    enum TransportParameterId {
        original_destination_connection_id(0),
        max_idle_timeout(1),
        stateless_reset_token(2),
        max_udp_payload_size(3),
        initial_max_data(4),
        initial_max_stream_data_bidi_local(5),
        initial_max_stream_data_bidi_remote(6),
        initial_max_stream_data_uni(7),
        initial_max_streams_bidi(8),
        initial_max_streams_uni(9),
        ack_delay_exponent(10),
        max_ack_delay(11),
        disable_active_migration(12),
        preferred_address(13),
        active_connection_id_limit(14),
        initial_source_connection_id(15),
        retry_source_connection_id(16),
        version_information(17),
        max_datagram_frame_size(0x20);

        public final int code;

        TransportParameterId(int code) {
            this.code = code;
        }
    }

    /**
     * Writes the id, the value's encoded length, then the value. To learn that length, the value
     * is first written once after a mark, and reset() rewinds so that the length is written over
     * it and the value follows. For example, if the value takes 2 bytes, the output is the id,
     * then 2, then those 2 bytes.
     */
    private static void putVarLongParam(ByteBuffer data, int id, long number) {
        VarInt.encodeInt(id, data);
        // write the value once to learn its encoded length, then write length and value
        data.mark();
        int len = VarInt.encodeLong(number, data);
        data.reset();

        VarInt.encodeInt(len, data);
        VarInt.encodeLong(number, data);
    }


    /**
     * Writes fixed-width big-endian values: a length of 8 and then 8 bytes for a Long, a length of
     * 4 and then 4 bytes for an Integer. Any other type, and null, throws IllegalStateException,
     * so encode fails if the original destination or initial source connection id is missing.
     */
    private static void putNumberParam(ByteBuffer buffer, int id, Number number) {
        VarInt.encodeInt(id, buffer);
        if (number instanceof Long) {
            VarInt.encodeInt(Long.BYTES, buffer);
            buffer.putLong(number.longValue());
        } else if (number instanceof Integer) {
            VarInt.encodeInt(Integer.BYTES, buffer);
            buffer.putInt(number.intValue());
        } else {
            throw new IllegalStateException("not supported");
        }
    }

    /**
     * The length prefix is the array length and is followed by the raw bytes; a null array throws.
     */
    private static void putBytesParam(ByteBuffer buffer, int id, byte[] number) {
        VarInt.encodeInt(id, buffer);
        VarInt.encodeInt(number.length, buffer);
        buffer.put(number);
    }

    private static void putLongParam(ByteBuffer data, TransportParameterId id, long number) {
        putVarLongParam(data, id.code, number);
    }

    private static void putNumberParamById(ByteBuffer buffer, TransportParameterId id, Number number) {
        putNumberParam(buffer, id.code, number);
    }

    private static void putBytesParamById(ByteBuffer buffer, TransportParameterId id, byte[] number) {
        putBytesParam(buffer, id.code, number);
    }

    /**
     * Returns true for an empty array. Used to treat an all-zero address in a preferred address as
     * absent.
     */
    private static boolean isAllZero(byte[] bytes) {
        for (byte aByte : bytes) {
            if (aByte != 0) {
                return false;
            }
        }
        return true;
    }

    public static TransportParametersExtension create(int version, ConnectionSettings parameters,
                                                      boolean client) {
        return new TransportParametersExtension(version, parameters, client);
    }

    /**
     * Shared by parse and by CryptoStream.parseParameters, so both accept the same type code that
     * encode writes.
     */
    public static boolean isValidType(int type) {
        return type == 57;
    }

    public static TransportParametersExtension parse(
            int version, ByteBuffer buffer, boolean client)
            throws IOException {

        // The mask keeps the 2-byte type unsigned before it is compared.
        int type = buffer.getShort() & 0xffff;
        // check type
        if (!isValidType(type)) {
            throw new IllegalStateException();
        }

        int len = buffer.getShort();


        int pos = buffer.position();
        // parseParams reads records until the buffer position reaches pos + len. The check below
        // throws IOException when the last record ends past that point instead of exactly on it.
        ConnectionSettings params = parseParams(pos, len, buffer);

        // check len
        if ((buffer.position() - pos) != len) {
            throw new IOException("Invalid transport parameter");
        }

        return new TransportParametersExtension(version, params, client);
    }


    /**
     * Reads a fixed layout: 4 address bytes, a 2-byte port, 16 address bytes, a 2-byte port, a
     * 1-byte connection id length, that many id bytes, and a 16-byte token. An address that is all
     * zero becomes null, and an IOException is thrown only when both addresses are null.
     * UnknownHostException is rethrown as IOException, so callers deal with one exception type.
     */
    private static ConnectionSettings.PathAddresses parsePreferredAddress(ByteBuffer buffer) throws IOException {
        try {
            byte[] addressB = new byte[4];
            buffer.get(addressB);

            InetAddress ipv4 = null;
            if (!isAllZero(addressB)) {
                ipv4 = InetAddress.getByAddress(addressB);
            }

            // Big-endian unsigned port: bytes 0x1F and 0x90 give (0x1F << 8) | 0x90 = 8080.
            int port = (buffer.get() & 0xff) << 8 | (buffer.get() & 0xff);

            byte[] addressB6 = new byte[16];
            buffer.get(addressB6);
            InetAddress ipv6 = null;
            if (!isAllZero(addressB6)) {
                ipv6 = InetAddress.getByAddress(addressB6);
            }

            int port6 = (buffer.get() & 0xff) << 8 | (buffer.get() & 0xff);

            if (ipv4 == null && ipv6 == null) {
                throw new IOException("Invalid preferred address");
            }
            byte[] connectionId = new byte[buffer.get()];

            buffer.get(connectionId);


            byte[] token = new byte[16];
            buffer.get(token);
            return new ConnectionSettings.PathAddresses(
                    ipv4, port, ipv6, port6, connectionId, token);

        } catch (UnknownHostException unknownHostException) {
            throw new IOException(unknownHostException.getMessage());
        }
    }

    /**
     * Every local starts at the value ConnectionSettings receives when the peer leaves that
     * parameter out, such as ackDelayExponent 3, maxAckDelay 25 and activeCidLimit 2. A later
     * record with the same id overwrites an earlier one.
     */
    private static ConnectionSettings parseParams(int pos, int len,
                                                   ByteBuffer buffer) throws IOException {

        Number originalDestinationConnectionId = null;
        int idleTimeout = 0;
        byte[] statelessResetToken = null;
        int maxPacketSize = 65527;
        int initialMaxData = 0;
        int initialMaxStreamDataBidiLocal = 0;
        int initialMaxStreamDataBidiRemote = 0;
        int initialMaxStreamDataUni = 0;
        int initialMaxStreamsBidi = 0;
        int initialMaxStreamsUni = 0;
        int ackDelayExponent = 3;
        int maxAckDelay = 25;
        boolean disableActiveMigration = false;
        ConnectionSettings.PathAddresses preferredAddress = null;
        int activeCidLimit = 2;
        int maxDatagramFrameSize = 0;
        Integer initialSourceConnectionId = null;
        byte[] retrySourceConnectionId = null;

        ConnectionSettings.VersionInfo versionInformation = null;

        // Each pass reads a varint id and a varint value length, checks that the buffer holds that
        // many bytes, reads the value by id, and then requires that exactly valueLen bytes were
        // used.
        while (buffer.position() < pos + len) {

            long id = VarInt.readLong(buffer);
            int valueLen = VarInt.readInt(buffer);

            // check if remaining bytes are available
            if (buffer.remaining() < valueLen) {
                throw new IOException("Invalid transport parameter extension");
            }

            // Saved so that the check at the end of the loop can compare the bytes actually read
            // with the declared valueLen.
            int paramStartPos = buffer.position();
            if (id == TransportParameterId.original_destination_connection_id.code) {
                if (valueLen == 4) {
                    // Only 4-byte and 8-byte ids are accepted, matching the widths putNumberParam
                    // writes for Integer and Long.
                    originalDestinationConnectionId = buffer.getInt();
                } else if (valueLen == 8) {
                    originalDestinationConnectionId = buffer.getLong();
                } else {
                    throw new IOException("Invalid transport parameter extension");
                }

            } else if (id == TransportParameterId.max_idle_timeout.code) {
                idleTimeout = VarInt.readInt(buffer);

            } else if (id == TransportParameterId.stateless_reset_token.code) {
                // Always reads 16 bytes whatever valueLen says; a different valueLen then fails
                // the consumed-length check below.
                statelessResetToken = new byte[16];
                buffer.get(statelessResetToken);

            } else if (id == TransportParameterId.max_udp_payload_size.code) {
                maxPacketSize = VarInt.readInt(buffer);

            } else if (id == TransportParameterId.initial_max_data.code) {
                initialMaxData = VarInt.readInt(buffer);

            } else if (id == TransportParameterId.initial_max_stream_data_bidi_local.code) {
                initialMaxStreamDataBidiLocal = VarInt.readInt(buffer);

            } else if (id == TransportParameterId.initial_max_stream_data_bidi_remote.code) {
                initialMaxStreamDataBidiRemote = VarInt.readInt(buffer);


            } else if (id == TransportParameterId.initial_max_stream_data_uni.code) {
                initialMaxStreamDataUni = VarInt.readInt(buffer);

            } else if (id == TransportParameterId.initial_max_streams_bidi.code) {
                initialMaxStreamsBidi = VarInt.readInt(buffer);

            } else if (id == TransportParameterId.initial_max_streams_uni.code) {
                initialMaxStreamsUni = VarInt.readInt(buffer);

            } else if (id == TransportParameterId.ack_delay_exponent.code) {
                ackDelayExponent = VarInt.readInt(buffer);

            } else if (id == TransportParameterId.max_ack_delay.code) {
                maxAckDelay = VarInt.readInt(buffer);

            } else if (id == TransportParameterId.disable_active_migration.code) {
                // Having the parameter present is enough; no bytes are read, so any valueLen other
                // than 0 fails the consumed-length check.
                disableActiveMigration = true;

            } else if (id == TransportParameterId.preferred_address.code) {
                preferredAddress = parsePreferredAddress(buffer);

            } else if (id == TransportParameterId.active_connection_id_limit.code) {
                activeCidLimit = (int) VarInt.readLong(buffer);

            } else if (id == TransportParameterId.max_datagram_frame_size.code) {
                maxDatagramFrameSize = VarInt.readInt(buffer);
            } else if (id == TransportParameterId.initial_source_connection_id.code) {
                if (valueLen == 4) {
                    initialSourceConnectionId = buffer.getInt();
                } else {
                    throw new IOException("Invalid transport parameter extension");
                }

            } else if (id == TransportParameterId.retry_source_connection_id.code) {
                retrySourceConnectionId = new byte[valueLen];
                buffer.get(retrySourceConnectionId);

            } else if (id == TransportParameterId.version_information.code) {
                // The value is a chosen version followed by zero or more available versions, 4
                // bytes each. With valueLen 12, the first int is the chosen version and the loop
                // reads (12 / 4) - 1 = 2 available versions.
                if (valueLen % 4 != 0 || valueLen < 4) {
                    throw new IOException("invalid parameters size");
                }
                int chosenVersion = buffer.getInt();
                List<Integer> versions = new ArrayList<>();
                for (int i = 0; i < (valueLen / 4) - 1; i++) {
                    versions.add(buffer.getInt());
                }
                int[] versionsArray = new int[versions.size()];
                for (int i = 0; i < versions.size(); i++) {
                    versionsArray[i] = versions.get(i);
                }
                versionInformation = new ConnectionSettings.VersionInfo(chosenVersion, versionsArray);
            } else {
                // skip unknown parameter
                byte[] dummy = new byte[valueLen];
                // Unknown ids are read past by their declared length, so records after them can
                // still be parsed.
                buffer.get(dummy);
            }

            // check len
            if ((buffer.position() - paramStartPos) != valueLen) {
                // Catches records whose reader used more or fewer bytes than the record's own
                // length field declared.
                throw new IOException("inconsistent size in transport parameter");
            }
        }
        // The last argument is 2 raised to ackDelayExponent, so the default exponent 3 gives 8.
        return new ConnectionSettings(preferredAddress,
                versionInformation,
                originalDestinationConnectionId,
                idleTimeout,
                initialMaxData,
                initialMaxStreamDataBidiLocal,
                initialMaxStreamDataBidiRemote,
                initialMaxStreamDataUni,
                initialMaxStreamsBidi,
                initialMaxStreamsUni,
                ackDelayExponent,
                maxAckDelay,
                activeCidLimit,
                maxPacketSize,
                initialSourceConnectionId,
                retrySourceConnectionId,
                statelessResetToken,
                disableActiveMigration, maxDatagramFrameSize,
                (int) Math.pow(2, ackDelayExponent));
    }

    @Override
    public byte[] encode() {

        // The fixed 1024-byte buffer must hold the header and all records; writing more throws
        // BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(1024);

        buffer.putShort((short) 57); // type
        // The length is not known yet; it is written into bytes 2 and 3 once every record has been
        // written.
        buffer.putShort((short) 0); // len of transport parameters extensions

        // Requires a non-null original destination id that is a Long or an Integer, otherwise
        // putNumberParam throws.
        if (!client) { // from server
            putNumberParamById(buffer,
                    TransportParameterId.original_destination_connection_id,
                    parameters.getOriginalDestinationCid());
        }


        putLongParam(buffer, TransportParameterId.max_idle_timeout, parameters.getIdleTimeout());

        if (!client) {
            if (parameters.getStatelessResetToken() != null) {
                putBytesParamById(buffer, TransportParameterId.stateless_reset_token,
                        parameters.getStatelessResetToken());

            }
        }

        putLongParam(buffer, TransportParameterId.max_udp_payload_size, parameters.getMaxPacketSize());
        putLongParam(buffer, TransportParameterId.initial_max_data, parameters.getInitialMaxData());
        putLongParam(buffer, TransportParameterId.initial_max_stream_data_bidi_local,
                parameters.getMaxStreamDataLocal());
        putLongParam(buffer, TransportParameterId.initial_max_stream_data_bidi_remote,
                parameters.getMaxStreamDataRemote());
        putLongParam(buffer, TransportParameterId.initial_max_stream_data_uni,
                parameters.getInitialMaxStreamDataUni());
        putLongParam(buffer, TransportParameterId.initial_max_streams_bidi,
                parameters.getInitialMaxStreamsBidi());
        putLongParam(buffer, TransportParameterId.initial_max_streams_uni,
                parameters.getInitialMaxStreamsUni());
        putLongParam(buffer, TransportParameterId.ack_delay_exponent,
                parameters.getAckDelayExponent());
        putLongParam(buffer, TransportParameterId.max_ack_delay,
                parameters.getMaxAckDelay());
        putLongParam(buffer, TransportParameterId.max_datagram_frame_size,
                parameters.getMaxDatagramFrameSize());
        putLongParam(buffer, TransportParameterId.active_connection_id_limit,
                parameters.getActiveConnectionIdLimit());


        // Written for both roles, so getInitialSourceCid must be a Long or an Integer; parseParams
        // accepts only the 4-byte form when reading it back.
        putNumberParamById(buffer, TransportParameterId.initial_source_connection_id,
                parameters.getInitialSourceCid());


        if (!client) { // from server
            if (parameters.getRetrySourceCid() != null) {
                putBytesParamById(buffer, TransportParameterId.retry_source_connection_id,
                        parameters.getRetrySourceCid());
            }
        }
        // Builds the value as the chosen version followed by each available version, each as 4
        // fixed bytes, so n available versions need 4n + 4 bytes; parseParams splits the value in
        // the same order.
        if (parameters.getVersions() != null) {
            ConnectionSettings.VersionInfo versionInformation = parameters.getVersions();
            ByteBuffer buf = ByteBuffer.allocate((versionInformation.getAvailableVersions().length * 4) + 4);

            buf.put(Versions.encodeInt(versionInformation.getChosenVersion()));
            int[] otherVersions = versionInformation.getAvailableVersions();
            for (int number : otherVersions) {
                buf.put(Versions.encodeInt(number));
            }
            putBytesParamById(buffer, TransportParameterId.version_information, buf.array());
        }
        // adjust length of extension
        int pos = buffer.position();
        buffer.limit(pos);

        // The length excludes the 4 header bytes: if the records end at position 64, the length
        // field is 60.
        buffer.putShort(2, (short) (pos - 4));

        byte[] result = new byte[pos];
        // flip sets the limit to the current position and moves the position to 0, so get copies
        // exactly pos bytes, header included.
        buffer.flip();
        buffer.get(result);

        return result;
    }



    private boolean sameFields(Object obj) {
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so an object of any other class is never equal, even when it
        // holds the same fields.
        Class<?> thisClass = TransportParametersExtension.class;
        Class<?> objClass = obj.getClass();
        if (thisClass != objClass) {
            return false;
        }

        return Arrays.equals(fields(), ((TransportParametersExtension) obj).fields());
    }

    private Object[] fields() {
        return new Object[]{version, parameters, client};
    }

    @Override
    public final boolean equals(Object obj) {
        return sameFields(obj);
    }

    @Override
    public final int hashCode() {
        return HashUtil.hash(TransportParametersExtension.class, fields());
    }

    public ConnectionSettings getParameters() {
        return parameters;
    }



    @Override
    public final String toString() {
        return ObjectFormatter.format(fields(), TransportParametersExtension.class,
                "version;parameters;client");
    }

}
