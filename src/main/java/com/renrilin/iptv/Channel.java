/*
 * Describes one playable channel: display name, image location, stream link, and the cookie, user
 * agent, referrer and origin strings that go with it.
 */
package com.renrilin.iptv;

public class Channel {

    private String name;

    private String image;

    private String link;

    private String cookie;

    private String user_agent;

    private String referrer;

    private String origin;

    /**
     * Values are stored exactly as passed, nulls included; with no setters, a Channel never
     * changes after construction.
     */
    public Channel(String name, String image, String link, String cookie, String user_agent, String referrer, String origin) {
        this.name = name;
        this.image = image;
        this.link = link;
        this.cookie = cookie;
        this.user_agent = user_agent;
        this.referrer = referrer;
        this.origin = origin;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getCookie() {
        return cookie;
    }

    public String getUserAgent() {
        return user_agent;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getOrigin() {
        return origin;
    }
}
