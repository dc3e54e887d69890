package com.destroystokyo.paper.profile;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Paper server API: the identity that clients see, a name and properties by name. */
public final class PlayerProfile {

    private final String name;
    private final Map<String, ProfileProperty> properties = new HashMap<>();

    public PlayerProfile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Replaces the property of the same name. */
    public void setProperty(ProfileProperty property) {
        properties.put(property.name(), property);
    }

    public ProfileProperty getProperty(String propertyName) {
        return properties.get(propertyName);
    }
}
