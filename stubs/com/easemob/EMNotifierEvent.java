// Stand-in for the EaseMob chat SDK (com.easemob): a chat event and its data.
package com.easemob;

public class EMNotifierEvent {
	public enum Event {
		EventNewMessage, EventOfflineMessage, EventConversationListChanged
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	/** An EMMessage for EventNewMessage, a List of EMMessage for EventOfflineMessage. */
	public Object getData() {
		return data;
	}
}
