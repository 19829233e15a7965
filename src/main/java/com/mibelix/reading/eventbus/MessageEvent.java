package com.mibelix.reading.eventbus;

/**
 * An EventBus message: an action naming what happened, with an optional number (index) or object.
 * The no-arg form, used by the subclasses, has the empty action, so subscribers comparing actions
 * match nothing.
 */
public class MessageEvent {

    private String action = "";
    private int index;
    private Object object;

    public MessageEvent() {
    }

    public MessageEvent(String action) {
        this.action = action;
    }

    public MessageEvent(String action, int index) {
        this.action = action;
        this.index = index;
    }

    public MessageEvent(String action, Object object) {
        this.action = action;
        this.object = object;
    }

    public String getAction() {
        return action;
    }

    public int getIndex() {
        return index;
    }

    public Object getObject() {
        return object;
    }
}
