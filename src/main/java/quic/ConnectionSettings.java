/*
 * Holds one immutable set of connection transport settings, plus two nested value types for a
 * preferred address and for version information. Two static factories fill most fields with fixed
 * constants and take the flow-control counts from a TransportParameters object. Each of the three
 * types builds a positional components() array, and that one array drives equals, hashCode and
 * toString. A field added to a class must therefore go into that array, and into the matching name
 * list of toString at the same position.
 */
package quic;

import java.net.InetAddress;
import java.util.Arrays;

import base.ExtensionBase;
import util.HashUtil;
import util.ObjectFormatter;

public final class ConnectionSettings extends ExtensionBase {
    /**
     * Both factories pass null here, so only a direct constructor call supplies a preferred
     * address.
     */
    private final PathAddresses preferredAddress;
    private final VersionInfo versions;
    /**
     * Null when built by createInitial and set by createForServer.
     */
    private final Number originalDestinationCid;
    private final int idleTimeout;
    private final int initialMaxData;
    private final int maxStreamDataLocal;
    private final int maxStreamDataRemote;
    private final int initialMaxStreamDataUni;
    private final int initialMaxStreamsBidi;
    private final int initialMaxStreamsUni;
    private final int ackDelayExponent;
    private final int maxAckDelay;
    private final int activeConnectionIdLimit;
    private final int maxPacketSize;
    private final Number initialSourceCid;
    /**
     * Both factories leave this and statelessResetToken null.
     */
    private final byte[] retrySourceCid;
    private final byte[] statelessResetToken;
    /**
     * Both factories set this to true.
     */
    private final boolean migrationDisabled;
    private final int maxDatagramFrameSize;
    private final int ackDelayScale;


    /**
     * Stores every argument as given, with no range or null checks. Array arguments are kept by
     * reference, so later writes to a passed array are seen through the getters, equals and
     * hashCode.
     */
    public ConnectionSettings(
            PathAddresses preferredAddress,
            VersionInfo versions,
            Number originalDestinationCid,
            int idleTimeout,
            int initialMaxData,
            int maxStreamDataLocal,
            int maxStreamDataRemote,
            int initialMaxStreamDataUni,
            int initialMaxStreamsBidi,
            int initialMaxStreamsUni,
            int ackDelayExponent,
            int maxAckDelay,
            int activeConnectionIdLimit,
            int maxPacketSize,
            Number initialSourceCid,
            byte[] retrySourceCid,
            byte[] statelessResetToken,
            boolean migrationDisabled,
            int maxDatagramFrameSize,
            int ackDelayScale
    ) {
        this.preferredAddress = preferredAddress;
        this.versions = versions;
        this.originalDestinationCid = originalDestinationCid;
        this.idleTimeout = idleTimeout;
        this.initialMaxData = initialMaxData;
        this.maxStreamDataLocal = maxStreamDataLocal;
        this.maxStreamDataRemote = maxStreamDataRemote;
        this.initialMaxStreamDataUni = initialMaxStreamDataUni;
        this.initialMaxStreamsBidi = initialMaxStreamsBidi;
        this.initialMaxStreamsUni = initialMaxStreamsUni;
        this.ackDelayExponent = ackDelayExponent;
        this.maxAckDelay = maxAckDelay;
        this.activeConnectionIdLimit = activeConnectionIdLimit;
        this.maxPacketSize = maxPacketSize;
        this.initialSourceCid = initialSourceCid;
        this.retrySourceCid = retrySourceCid;
        this.statelessResetToken = statelessResetToken;
        this.migrationDisabled = migrationDisabled;
        this.maxDatagramFrameSize = maxDatagramFrameSize;
        this.ackDelayScale = ackDelayScale;
    }

    /**
     * Requires the exact runtime class, then uses Arrays.equals to compare the two components
     * arrays slot by slot, with int and boolean fields compared as boxed values. Example: two
     * instances that differ only in idleTimeout, 10000 against 5000, differ at slot 3 and are
     * unequal.
     */
    private boolean isEqualTo(Object thisObject) {

        if (thisObject == null)
            return false;
        Class thisClass = thisObject.getClass();

        if (ConnectionSettings.class != thisClass)
            return false;
        return Arrays.equals(this.components(),
                ((ConnectionSettings) thisObject).components());
    }

    /**
     * The slot order here is the contract shared by equals, hashCode and toString. Slot 0 is
     * preferredAddress and slot 19 is ackDelayScale, matching the first and last names in the
     * toString list. A fresh array is built on each call, so a caller cannot reassign the fields
     * through it.
     */
    private Object[] components() {
        return new Object[]{this.preferredAddress,
                this.versions,
                this.originalDestinationCid,
                this.idleTimeout,
                this.initialMaxData,
                this.maxStreamDataLocal,
                this.maxStreamDataRemote,
                this.initialMaxStreamDataUni,
                this.initialMaxStreamsBidi,
                this.initialMaxStreamsUni,
                this.ackDelayExponent,
                this.maxAckDelay,
                this.activeConnectionIdLimit,
                this.maxPacketSize,
                this.initialSourceCid,
                this.retrySourceCid,
                this.statelessResetToken,
                this.migrationDisabled,
                this.maxDatagramFrameSize,
                this.ackDelayScale
        };
    }

    /**
     * Defaults for a new connection with no destination cid. Stream data limits are 524288 bytes
     * (512 × 1024), and the max datagram frame size is 1200 bytes.
     */
    public static ConnectionSettings createInitial(Number initialSourceCid, int activeConnectionIdLimit,
                                                   TransportParameters params, VersionInfo versions) {
        // The literal constants in this call are idle timeout 10000, ack delay exponent 3, max ack
        // delay 26, max packet size 1452, migration disabled true and ack delay scale 8. They are
        // repeated in createForServer, so change both together. Only initial max data, uni stream
        // data and the two stream counts come from params, and a null params throws
        // NullPointerException at the first getter call.
        return new ConnectionSettings(null,
                versions,
                null,
                10000,
                params.getInitialMaxData(),
                524288,
                524288,
                params.getInitialMaxStreamDataUni(),
                params.getInitialMaxStreamsBidi(),
                params.getInitialMaxStreamsUni(),
                3,
                26,
                activeConnectionIdLimit,
                1452,
                initialSourceCid,
                null,
                null,
                true,
                1200,
                8);
    }

    public Number getOriginalDestinationCid() {
        return this.originalDestinationCid;
    }

    /**
     * Returns the stored array itself, not a copy, and it is null for any instance built by a
     * factory.
     */
    public byte[] getRetrySourceCid() {
        return this.retrySourceCid;
    }

    /**
     * Returns the stored array itself, and it is null for any instance built by a factory.
     */
    public byte[] getStatelessResetToken() {
        return this.statelessResetToken;
    }

    public VersionInfo getVersions() {
        return this.versions;
    }

    /**
     * Same defaults as createInitial. The only difference is that the original destination cid is
     * set; the retry source cid stays null.
     */
    public static ConnectionSettings createForServer(Number originalDestinationCid, Number initialSourceCid,
                                                     int activeConnectionIdLimit, TransportParameters params,
                                                     VersionInfo versions) {
        // The params getters are read in the same order as in createInitial, so the two factories
        // differ only in the third argument.
        return new ConnectionSettings(null,
                versions,
                originalDestinationCid,
                10000,
                params.getInitialMaxData(),
                524288,
                524288,
                params.getInitialMaxStreamDataUni(),
                params.getInitialMaxStreamsBidi(),
                params.getInitialMaxStreamsUni(),
                3,
                26,
                activeConnectionIdLimit,
                1452,
                initialSourceCid,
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
        // Hashes the same components array that equals compares, tagged with this class. Instances
        // that compare equal therefore pass identical inputs to HashUtil.hash.
        return HashUtil.hash(ConnectionSettings.class,
                components());
    }

    public int getAckDelayExponent() {
        return this.ackDelayExponent;
    }


    public int getAckDelayScale() {
        return this.ackDelayScale;
    }

    public int getActiveConnectionIdLimit() {
        return this.activeConnectionIdLimit;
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

    public int getInitialMaxStreamDataUni() {
        return this.initialMaxStreamDataUni;
    }

    public int getInitialMaxStreamsBidi() {
        return this.initialMaxStreamsBidi;
    }

    public int getInitialMaxStreamsUni() {
        return this.initialMaxStreamsUni;
    }

    public Number getInitialSourceCid() {
        return this.initialSourceCid;
    }

    public int getMaxAckDelay() {
        return this.maxAckDelay;
    }

    public int getMaxDatagramFrameSize() {
        return this.maxDatagramFrameSize;
    }

    public int getIdleTimeout() {
        return this.idleTimeout;
    }

    public int getMaxPacketSize() {
        return this.maxPacketSize;
    }

    @Override
    public final String toString() {
        // Names are separated by semicolons and must line up one for one with components(): twenty
        // names for twenty slots.
        return ObjectFormatter.format(
                components(),
                ConnectionSettings.class,
                "preferredAddress;versions;originalDestinationCid;idleTimeout;initialMaxData;"
                        + "maxStreamDataLocal;maxStreamDataRemote;initialMaxStreamDataUni;initialMaxStreamsBidi;"
                        + "initialMaxStreamsUni;ackDelayExponent;maxAckDelay;activeConnectionIdLimit;maxPacketSize;"
                        + "initialSourceCid;retrySourceCid;statelessResetToken;migrationDisabled;"
                        + "maxDatagramFrameSize;ackDelayScale"
        );
    }


    /**
     * A preferred address: an IPv4 and an IPv6 address with their ports, a connection id and a
     * stateless reset token. Equality follows the same positional components scheme.
     */
    public static final class PathAddresses extends ExtensionBase {
        private final InetAddress ipv4Address;
        private final int ipv4Port;
        private final InetAddress ipv6Address;
        private final int ipv6Port;
        private final byte[] connectionId;
        private final byte[] statelessResetToken;

        /**
         * Stores the addresses, ports and both arrays as given, with no checks; the arrays are
         * held by reference.
         */
        public PathAddresses(InetAddress ipv4Address, int ipv4Port, InetAddress ipv6Address, int ipv6Port,
                             byte[] connectionId, byte[] statelessResetToken) {
            this.ipv4Address = ipv4Address;
            this.ipv4Port = ipv4Port;
            this.ipv6Address = ipv6Address;
            this.ipv6Port = ipv6Port;
            this.connectionId = connectionId;
            this.statelessResetToken = statelessResetToken;
        }


        /**
         * Equal only to another PathAddresses of the exact same class whose six slots match under
         * Arrays.equals.
         */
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
            // Six slots in the same order as the toString name list; change the two together.
            return new Object[]{this.ipv4Address,
                    this.ipv4Port,
                    this.ipv6Address,
                    this.ipv6Port,
                    this.connectionId, this.statelessResetToken};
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
                    "ipv4Address;ipv4Port;ipv6Address;ipv6Port;connectionId;statelessResetToken"
            );
        }
    }

    /**
     * The chosen version and the available versions, as given.
     */
    public static final class VersionInfo extends ExtensionBase {
        private final int chosenVersion;
        private final int[] availableVersions;

        /**
         * The availableVersions array is kept by reference, and getAvailableVersions returns that
         * same array.
         */
        public VersionInfo(int chosenVersion, int[] availableVersions) {
            this.chosenVersion = chosenVersion;
            this.availableVersions = availableVersions;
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
            // Two slots: the boxed chosenVersion and then the array, matching the order of
            // "chosenVersion;availableVersions".
            return new Object[]{this.chosenVersion,
                    this.availableVersions};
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

        public int getChosenVersion() {
            return this.chosenVersion;
        }

        public int[] getAvailableVersions() {
            return this.availableVersions;
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(
                    components(),
                    VersionInfo.class,
                    "chosenVersion;availableVersions"
            );
        }
    }
}
