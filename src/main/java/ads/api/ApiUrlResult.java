package ads.api;

/**
 * Holds status, message and url; each is null until assigned.
 */
@K0.d_2
public class ApiUrlResult {
    @K0.c_2(name = "status")
    public String status;

    @K0.c_2(name = "message")
    public String message;

    @K0.c_2(name = "url")
    public String url;

}
