package ads.api;

/**
 * show starts false and adType null until assigned.
 */
@K0.d_2
public class AdShowConfig {

    @K0.c_2(name = "show")
    public boolean show;

    @K0.c_2(name = "ad_type")
    public String adType;
}
