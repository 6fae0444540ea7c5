/* Stand-in for the platform's business event (not the real one): the event id and its source text (the
 * JSON payload the subscriber parses). A bean, so it can be serialised into an event log. */
package kd.bos.bec.model;

public class KDBizEvent {
    private long eventId;
    private String source;

    public KDBizEvent() {
    }

    public KDBizEvent(long eventId, String source) {
        this.eventId = eventId;
        this.source = source;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "KDBizEvent{eventId=" + eventId + ", source=" + source + "}";
    }
}
