package quic;

import java.util.ArrayList;
import java.util.List;

final class ConnectionIdManager extends ConnectionIdRegistry {

    private volatile int retirePriorTo = 0;

    ConnectionIdManager(Number number) { // number is the initial connection id, sequence 0
        super(new ConnectionIdEntry(0, number, ConnectionIdState.IN_USE));
    }

    private static boolean isNotRetired(ConnectionIdEntry connectionIdEntry) {
        return !(connectionIdEntry.getState() == ConnectionIdState.RETIRED);
    }

    private static IllegalStateException newNoUnretiredIdException() {
        return new IllegalStateException("Can't find connection id that is not retired");
    }

    /**
     * New connection ids can be added and must conform to the retirePriorTo
     * rule
     *
     * @param sequence sequence number of connection id
     * @param number   connection id
     * @return true if connection is apt and usable
     */
    boolean addConnectionId(int sequence, Number number, byte[] statelessToken) {

        if (sequence >= this.retirePriorTo) {
            getAll().add(new ConnectionIdEntry(sequence, number, ConnectionIdState.NEW));
            return true;
        } else {
            // otherwise set the connection id as retired
            getAll().add(new ConnectionIdEntry(sequence, number, ConnectionIdState.RETIRED));
            return false;
        }
    }

    /**
     * This method retires all entries that have a lower sequence number
     * and puts the first entry that is not retired in use
     *
     * @param number all sequence numbers below this number are retired
     * @return a list of retired sequence numbers
     */
    List retireBelow(int number) {
        this.retirePriorTo = number;
        List<Integer> result = new ArrayList<>();
        for (ConnectionIdEntry entry : getAll()) {
            int sequence = entry.getSequence();
            if (sequence < number && entry.getState() != ConnectionIdState.RETIRED) {
                entry.setState(ConnectionIdState.RETIRED);
                result.add(sequence);
            }
        }

        getAll().stream().filter(ConnectionIdManager::isNotRetired)
                .findFirst().orElseThrow(ConnectionIdManager::newNoUnretiredIdException)
                .setState(ConnectionIdState.IN_USE);


        return result;
    }

}
