// Stand-in for the Pollfish SDK's survey description, handed to the received and completed listeners.
package com.pollfish.classes;

public class SurveyInfo {
    private final String apiKey;

    public SurveyInfo(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public String toString() {
        return "SurveyInfo{key=" + apiKey + "}";
    }
}
