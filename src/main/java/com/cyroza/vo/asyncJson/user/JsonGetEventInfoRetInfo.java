/*
 * Reply wrapping a single EventInfo in data; data stays null when the reply carries none.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

public class JsonGetEventInfoRetInfo extends AbstractJsonRetInfo {
    private EventInfo data;

    public EventInfo getData() {
        return data;
    }

    public void setData(EventInfo data) {
        this.data = data;
    }
}
