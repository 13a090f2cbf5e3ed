/*
 * Stand-in for the analytics SDK's timed event: started with a name, given a result, then
 * submitted through StatAgent with the time it took.
 */
package com.ralreno.analytics;

public class StatEvent {

    public final String category;
    String name;
    String param1;
    String param2;
    String code;
    String reason;
    long startTime;

    public StatEvent(String category) {
        this.category = category;
    }

    public void start(String name, String param1, String param2) {
        this.name = name;
        this.param1 = param1;
        this.param2 = param2;
        startTime = System.currentTimeMillis();
    }

    public void setResult(String code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public void reset() {
        name = param1 = param2 = code = reason = null;
        startTime = 0;
    }
}
