/*
 * Exposes a connection's route, protocol, socket and a handshake that may be null.
 */
package unnamed;

import java.net.Socket;

import javax.annotation.Nullable;

public interface Connection
{
  Route getRoute();
  Protocol getProtocol();
  @Nullable Handshake getHandshake();
  Socket getSocket();
}
