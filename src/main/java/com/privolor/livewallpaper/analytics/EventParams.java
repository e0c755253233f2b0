/*
 * Holds one analytics event's fields and renders them as "key=value" strings for a request query.
 */
package com.privolor.livewallpaper.analytics;

import java.util.ArrayList;
import java.util.List;

public class EventParams {

    private String version;
    private String eventType;
    private String element;
    private String elementId;
    private String position;
    private String section;
    private String details;
    private Long time;

    public EventParams(String version, String eventType, String element, String elementId, String position, String section, String details,Long time) {
        this.version = version;
        this.eventType = eventType;
        this.element = element;
        this.elementId = elementId;
        this.position = position;
        this.section = section;
        this.details = details;
        this.time = time;
    }


    /**
     * The eight pairs come out in this fixed order without URL encoding. A null field becomes the
     * text "null", e.g. a null time gives "time=null". The list is not joined with "&" here.
     */
    public List<String> toQueryParams() {
        List<String> queryParams = new ArrayList<>();
        queryParams.add("v=" + version);
        queryParams.add("e_type=" + eventType);
        queryParams.add("el=" + element);
        queryParams.add("id=" + elementId);
        queryParams.add("pos=" + position);
        queryParams.add("sect=" + section);
        queryParams.add("det=" + details);
        queryParams.add("time=" + time);
        return queryParams;
    }


}
