package com.destroystokyo.paper.profile;

/** Stand-in for the Paper server API: one named property of a profile, such as its signed textures. */
public record ProfileProperty(String name, String value, String signature) {
}
