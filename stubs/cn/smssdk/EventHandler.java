// Plain stand-in for SMSSDK's EventHandler: told of SMS events (on a background thread).
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
