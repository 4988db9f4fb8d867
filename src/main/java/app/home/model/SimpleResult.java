package app.home.model;

import com.bravovio.web.RequestResult;

/**
 * Here data is a plain string, read alongside the numeric error code.
 */
@json.JsonClass
public class SimpleResult extends RequestResult {

    @json.JsonField(name = "error_code")
    public int errorCode;

    @json.JsonField(name = "data")
    public String data;

}
