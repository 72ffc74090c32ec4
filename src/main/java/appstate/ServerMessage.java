package appstate;

/**
 * The last "Message" the call API answered to a block or report.
 */
public class ServerMessage {

    /**
     * Null until set. It holds only the latest message.
     */
    public static String message;
}
