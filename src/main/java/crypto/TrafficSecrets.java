package crypto;

/**
 * One level's traffic secrets, as each role uses them: a client reads with the server's secret and
 * writes with its own, a server the other way round.
 */
public record TrafficSecrets(byte[] clientReadSecret, byte[] clientWriteSecret, byte[] serverReadSecret,
                             byte[] serverWriteSecret) {

    public static TrafficSecrets of(byte[] clientSecret, byte[] serverSecret) {
        return new TrafficSecrets(serverSecret, clientSecret, clientSecret, serverSecret);
    }
}
