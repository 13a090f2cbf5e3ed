/*
 * Callback base for a WebSocket's events: open, text and binary messages, closing, closed and
 * failure. Every method is empty, so a subclass overrides only the events it needs.
 */
package unnamed;

import javax.annotation.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;

public abstract class WebSocketListener
{
  public void onOpen(WebSocket webSocket, final Response response)
  {

  }

  public void onTextMessage(WebSocket webSocket, String text)
  {

  }

  public void onClosing(WebSocket webSocket, int code, String reason)
  {

  }

  public void onClosed(WebSocket webSocket, int code, String reason)
  {

  }

  public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response)
  {

  }

  public void onBinaryMessage(WebSocket webSocket, ByteString bytes)
  {

  }
}
