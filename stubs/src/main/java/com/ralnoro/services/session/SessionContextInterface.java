package com.ralnoro.services.session;

/**
 * Stand-in for the metadata server's session context: the session a user holds with the servers. Nothing here
 * reads from it; it is handed through to the objects that do.
 */
public interface SessionContextInterface {
}
