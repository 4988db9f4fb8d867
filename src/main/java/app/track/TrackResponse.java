package app.track;

import json.JsonClass;

import com.bravovio.web.RequestResult;

/**
 * Adds no fields. Success is read through the inherited isSuccess.
 */
@JsonClass
public class TrackResponse extends RequestResult {

}
