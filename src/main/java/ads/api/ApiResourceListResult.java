package ads.api;

/**
 * Each ResourceFile pairs a url with an md5 string; data may be null.
 */
@K0.d_2
public class ApiResourceListResult {

    @K0.d_2
    public static class ResourceFile {
        @K0.c_2(name = "url")
        public String url;

        @K0.c_2(name = "md5")
        public String md5;
    }

    @K0.c_2(name = "status")
    public String status;

    @K0.c_2(name = "data")
    public ResourceFile[] data;

}
