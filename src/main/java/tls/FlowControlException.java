package tls;

/** Only named in the throws clause of the crypto stream's process. */
public class FlowControlException extends Exception {
}
