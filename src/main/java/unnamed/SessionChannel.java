/*
 * Contract for a channel bound to a session id that reads and writes frames, reports a version and
 * can be reset.
 */
package unnamed;

import java.io.IOException;

public interface SessionChannel {
    void setSessionId(String sessionId);
    
    byte[] readFrame(boolean full);
    
    void writeFrame(boolean flush) throws IOException;
    
    String getSessionId();
    
    String getVersion();
    
    void reset();
}
