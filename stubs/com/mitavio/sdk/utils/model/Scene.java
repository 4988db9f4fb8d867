// Stand-in for the mediation SDK's scene (where in the app an ad shows).
package com.mitavio.sdk.utils.model;

public class Scene {
    private final String name;

    public Scene(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
