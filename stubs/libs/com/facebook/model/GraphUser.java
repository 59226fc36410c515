/*
 * Stand-in for the Facebook Android SDK 3.x model.GraphUser (sign-in is not rebuilt; see
 * com.facebook.Session): the Graph fields of the user typed at the stand-in LoginButton, under
 * Graph's names (id, first_name, last_name, email, gender, birthday). A field that was not given
 * is absent.
 */
package com.facebook.model;

import java.util.Map;

/**
 * The SDK's GraphUser is an interface over a JSON object; this is a class over the given Map.
 */
public class GraphUser {

    private final Map<String, Object> fields;

    public GraphUser(Map<String, Object> fields) {
        this.fields = fields;
    }

    public String getId() {
        return (String) fields.get("id");
    }

    public String getFirstName() {
        return (String) fields.get("first_name");
    }

    public String getLastName() {
        return (String) fields.get("last_name");
    }

    public Object getProperty(String name) {
        return fields.get(name);
    }

    public Map<String, Object> asMap() {
        return fields;
    }
}
