package quic;

import java.net.InetAddress;
import java.util.Arrays;

import base.ExtensionBase;
import util.HashUtil;
import util.ObjectFormatter;

/**
 * Immutable set of connection parameters. equals, hashCode and toString all derive from
 * components(), so a new field must be added there to count.
 */
public final class ConnectionSettings extends ExtensionBase {
    private final PathAddresses addresses;
    private final VersionInfo versions;
    private final Number destinationCid;
    private final int idleTimeout;
    private final int initialMaxData;
    private final int maxStreamDataLocal;
    private final int maxStreamDataRemote;
    private final int maxStreamsBidi;
    private final int maxStreamsUni;
    private final int maxAckDelay;
    private final int ackDelayExponent;
    private final int activeCidLimit;
    private final int pathId;
    private final int maxPacketSize;
    private final Number originalCid;
    private final byte[] token;
    private final byte[] statelessResetToken;
    private final boolean migrationDisabled;
    private final int initialPacketSize;
    private final int cidLength;


    public ConnectionSettings(
            PathAddresses pathAddresses,
            VersionInfo versions,
            Number destinationCid,
            int idleTimeout,
            int initialMaxData,
            int maxStreamDataLocal,
            int maxStreamDataRemote,
            int maxStreamsBidi,
            int maxStreamsUni,
            int maxAckDelay,
            int ackDelayExponent,
            int activeCidLimit,
            int pathId,
            int maxPacketSize,
            Number originalCid,
            byte[] token,
            byte[] statelessResetToken,
            boolean migrationDisabled,
            int initialPacketSize,
            int cidLength
    ) {
        this.addresses = pathAddresses;
        this.versions = versions;
        this.destinationCid = destinationCid;
        this.idleTimeout = idleTimeout;
        this.initialMaxData = initialMaxData;
        this.maxStreamDataLocal = maxStreamDataLocal;
        this.maxStreamDataRemote = maxStreamDataRemote;
        this.maxStreamsBidi = maxStreamsBidi;
        this.maxStreamsUni = maxStreamsUni;
        this.maxAckDelay = maxAckDelay;
        this.ackDelayExponent = ackDelayExponent;
        this.activeCidLimit = activeCidLimit;
        this.pathId = pathId;
        this.maxPacketSize = maxPacketSize;
        this.originalCid = originalCid;
        this.token = token;
        this.statelessResetToken = statelessResetToken;
        this.migrationDisabled = migrationDisabled;
        this.initialPacketSize = initialPacketSize;
        this.cidLength = cidLength;
    }

    private boolean isEqualTo(Object thisObject) {

        if (thisObject == null)
            return false;
        Class thisClass = thisObject.getClass();

        // Exact class match: instances of any other class are never equal.
        if (ConnectionSettings.class != thisClass)
            return false;
        return Arrays.equals(this.components(),
                ((ConnectionSettings) thisObject).components());
    }

    /**
     * Order matters. toString labels these values by position, and equals compares them by
     * position.
     */
    private Object[] components() {
        return new Object[]{this.addresses,
                this.versions,
                this.destinationCid,
                this.idleTimeout,
                this.initialMaxData,
                this.maxStreamDataLocal,
                this.maxStreamDataRemote,
                this.maxStreamsBidi,
                this.maxStreamsUni,
                this.maxAckDelay,
                this.ackDelayExponent,
                this.activeCidLimit,
                this.pathId,
                this.maxPacketSize,
                this.originalCid,
                this.token,
                this.statelessResetToken,
                this.migrationDisabled,
                this.initialPacketSize,
                this.cidLength
        };
    }

    /**
     * Defaults for a new connection with no destination cid. Stream data limits are 524288 bytes
     * (512 × 1024). The initial packet size of 1200 bytes is the minimum QUIC requires for Initial
     * datagrams.
     */
    public static ConnectionSettings createInitial(Number originalCid, int pathId, TransportParameters params, VersionInfo versions) {
        return new ConnectionSettings(null,
                versions,
                null,
                10000,
                params.getInitialMaxData(),
                524288,
                524288,
                params.getInitialMaxStreamData(),
                params.getAckDelayExponent(),
                params.getMaxAckDelay(),
                3,
                26,
                pathId,
                1452,
                originalCid,
                null,
                null,
                true,
                1200,
                8);
    }

    public Number getDestinationCid() {
        return this.destinationCid;
    }

    /**
     * Returned as stored. Changes made by the caller are visible in this object.
     */
    public byte[] getToken() {
        return this.token;
    }

    public byte[] getStatelessResetToken() {
        return this.statelessResetToken;
    }

    public VersionInfo getVersions() {
        return this.versions;
    }

    /**
     * Same defaults as createInitial. The only difference is that number becomes destinationCid,
     * and the token stays null.
     */
    public static ConnectionSettings createWithToken(Number number, Number originalCid, int pathId, TransportParameters params, VersionInfo versions) {
        return new ConnectionSettings(null,
                versions,
                number,
                10000,
                params.getInitialMaxData(),
                524288,
                524288,
                params.getInitialMaxStreamData(),
                params.getAckDelayExponent(),
                params.getMaxAckDelay(),
                3,
                26,
                pathId,
                1452,
                originalCid,
                null,
                null,
                true,
                1200,
                8);
    }


    @Override
    public final boolean equals(Object input) {
        return isEqualTo(input);
    }

    @Override
    public final int hashCode() {
        return HashUtil.hash(ConnectionSettings.class,
                components());
    }

    public int getAckDelayExponent() {
        return this.ackDelayExponent;
    }


    public int getCidLength() {
        return this.cidLength;
    }

    public int getPathId() {
        return this.pathId;
    }

    public int getInitialMaxData() {
        return this.initialMaxData;
    }

    public int getMaxStreamDataLocal() {
        return this.maxStreamDataLocal;
    }

    public int getMaxStreamDataRemote() {
        return this.maxStreamDataRemote;
    }

    public int getMaxStreamsBidi() {
        return this.maxStreamsBidi;
    }

    public int getMaxStreamsUni() {
        return this.maxStreamsUni;
    }

    public int getMaxAckDelay() {
        return this.maxAckDelay;
    }

    public Number getOriginalCid() {
        return this.originalCid;
    }

    public int getActiveCidLimit() {
        return this.activeCidLimit;
    }

    public int getInitialPacketSize() {
        return this.initialPacketSize;
    }

    public int getIdleTimeout() {
        return this.idleTimeout;
    }

    public int getMaxPacketSize() {
        return this.maxPacketSize;
    }

    /**
     * The label string holds one entry per component, in order: 20 here. It must change whenever
     * components() changes.
     */
    @Override
    public final String toString() {
        return ObjectFormatter.format(
                components(),
                ConnectionSettings.class,
                "f;g;h;i;j;k;l;m;n;o;p;q;r;s;t;u;v;w;x;y"
        );
    }


    /**
     * Local and remote endpoints of a path, with its source cid and reset token. Equality follows
     * the same positional components scheme.
     */
    public static final class PathAddresses extends ExtensionBase {
        private final InetAddress localAddress;
        private final int localPort;
        private final InetAddress remoteAddress;
        private final int remotePort;
        private final byte[] sourceCid;
        private final byte[] resetToken;

        public PathAddresses(InetAddress inetAddress, int port, InetAddress provided, int providedPort, byte[] sourceCid, byte[] resetToken) {
            this.localAddress = inetAddress;
            this.localPort = port;
            this.remoteAddress = provided;
            this.remotePort = providedPort;
            this.sourceCid = sourceCid;
            this.resetToken = resetToken;
        }


        private boolean isEqualTo(Object thisObject) {

            if (thisObject == null)
                return false;
            Class thisClass = thisObject.getClass();

            if (PathAddresses.class != thisClass)
                return false;
            return Arrays.equals(this.components(),
                    ((PathAddresses) thisObject).components());
        }

        private Object[] components() {
            return new Object[]{this.localAddress,
                    this.localPort,
                    this.remoteAddress,
                    this.remotePort,
                    this.sourceCid, this.resetToken};
        }


        @Override
        public final boolean equals(Object input) {
            return isEqualTo(input);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(PathAddresses.class,
                    components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(
                    components(),
                    PathAddresses.class,
                    "f;g;h;i;j;k"
            );
        }
    }

    /**
     * Version count and version list as given.
     */
    public static final class VersionInfo extends ExtensionBase {
        private final int versionCount;
        private final int[] versionList;

        /**
         * versionCount is stored as passed. Nothing here compares it with versionList.length.
         */
        public VersionInfo(int versionCount, int[] versionList) {
            this.versionCount = versionCount;
            this.versionList = versionList;
        }

        private boolean isEqualTo(Object thisObject) {

            if (thisObject == null)
                return false;
            Class thisClass = thisObject.getClass();

            if (VersionInfo.class != thisClass)
                return false;
            return Arrays.equals(this.components(),
                    ((VersionInfo) thisObject).components());
        }

        private Object[] components() {
            return new Object[]{this.versionCount,
                    this.versionList};
        }


        @Override
        public final boolean equals(Object input) {
            return isEqualTo(input);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(VersionInfo.class,
                    components());
        }

        public int getVersionCount() {
            return this.versionCount;
        }

        public int[] getVersionList() {
            return this.versionList;
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(
                    components(),
                    VersionInfo.class,
                    "f;g"
            );
        }
    }
}
