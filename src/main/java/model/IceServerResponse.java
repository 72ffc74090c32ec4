package model;

import java.util.List;

/**
 * The call backend's ICE answer (read with Gson): the room, the signalling server's address and
 * the STUN/TURN servers.
 */
public class IceServerResponse {
    /**
     * Field names must match the answer's JSON keys, because Gson binds by name.
     */
    public String channel;
    public String connectionInfo;
    public List<IceServerEntry> iceServers;

    public static class IceServerEntry {
        public String url;
        public String username;
        public String credential;
    }
}
