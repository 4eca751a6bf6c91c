package com.velsavio.madsandroidsdk.events;

/**
 * Base class for all SDK events. Common data to all events.
 * @param type SDK event type
 * @param category SDK category the event belongs to
 */
public abstract class BaseEvent {
    /**
     * Held as a plain Enum, though the constructor only accepts an EventType.
     */
    public final java.lang.Enum type;
    public final EventCategory category;
    /**
     * Starts as an empty string, and payload starts as null, until something assigns them.
     */
    public java.lang.String name = "";
    public com.velsavio.madsandroidsdk.events.models.EventPayload payload;
    
    /**
     * Base class for all SDK events. Common data to all events.
     * @param type SDK event type
     * @param category SDK category the event belongs to
     */
    public BaseEvent(@org.jetbrains.annotations.NotNull
    com.velsavio.madsandroidsdk.events.models.EventType type, @org.jetbrains.annotations.NotNull
    EventCategory category) {
        super();
        this.type = type;
        this.category = category;
    }
}
