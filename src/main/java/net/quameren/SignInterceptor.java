/*
 * Adds a "sign" parameter to requests that have a query, computed from the scheme, host and path
 * together with the query. A non-empty signingKey selects the keyed variant, and requests without
 * a query pass through unchanged.
 */
package net.quameren;

import android.text.TextUtils;

import com.bravovio.util.SecurityUtils;

import l9.B_2;
import l9.D_2;
import l9.v_2;
import l9.w_2;

public class SignInterceptor implements w_2 {
    private String signingKey;

    public SignInterceptor(String signingKey) {
        this.signingKey = signingKey;
    }

    @Override
    public D_2 intercept(a_2 chain) {
        B_2 request = chain.a0();
        v_2 httpUrl = request.k();

        String host = httpUrl.i();
        String path = httpUrl.d();
        String protoAndHost = (httpUrl.j() ? "https://" : "http://") + host + path;
        String query = httpUrl.f();
        if(!TextUtils.isEmpty(query)) {
            String sign = TextUtils.isEmpty(signingKey)
                    ? SecurityUtils.createSign(protoAndHost, query)
                    : SecurityUtils.createKeyedSign(signingKey, protoAndHost, query);
            B_2.a_2 builder = request.i();
            v_2.a_2 urlBuilder = request.k().k();
            urlBuilder.b("sign", sign);
            builder.l(urlBuilder.c());
            request = builder.b();
        }
        return chain.a(request);
    }
}
