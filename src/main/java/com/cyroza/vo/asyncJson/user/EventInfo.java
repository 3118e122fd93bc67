/*
 * Event details sent to the client: an id, a name, a picture URL and two int flags, exposed both
 * as public fields and through accessors.
 */
package com.cyroza.vo.asyncJson.user;

import java.io.Serializable;

public class EventInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String eventId;
	/**
	 * An int rather than a boolean, so a field missing from the JSON keeps the default 0.
	 */
	public int hasEvent;
	public String eventName;
	/**
	 * Also an int flag; it stays 0 when the JSON omits it.
	 */
	public int eventShow;
	public String eventpicUrl;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public int getHasEvent() {
		return hasEvent;
	}

	public void setHasEvent(int hasEvent) {
		this.hasEvent = hasEvent;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public int getEventShow() {
		return eventShow;
	}

	public void setEventShow(int eventShow) {
		this.eventShow = eventShow;
	}

	public String getEventpicUrl() {
		return eventpicUrl;
	}

	public void setEventpicUrl(String eventpicUrl) {
		this.eventpicUrl = eventpicUrl;
	}

}
