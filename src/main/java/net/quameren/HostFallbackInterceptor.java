/*
 * Retries each request against a list of rewritten URLs until one succeeds, then promotes the host
 * that worked; if none succeeds, the original request is sent as is. buildCandidates returns two
 * parallel arrays, the source hosts and their URLs, which intercept walks in step.
 */
package net.quameren;

import android.util.Log;

import com.bravovio.web.PriorHostRules;

import java.util.ArrayList;
import java.util.List;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostFallbackInterceptor implements Interceptor {
    /**
     * Used when getPriorHosts returns null; its single null entry goes through applyReplaceRules
     * like any other host.
     */
    private final String[] fallbackHosts = new String[]{null};

    private boolean preferHttps = false;

    private String[][] buildCandidates(Request originalRequest) {
        List<String> originalHosts = new ArrayList<>();
        List<String> candidateUrls = new ArrayList<>();
        String originalUrl = originalRequest.url().toString();

        String[] hosts = PriorHostRules.getPriorHosts();
        if(hosts == null) hosts = fallbackHosts;
        for(String rawHost : hosts){
            String candidate = PriorHostRules.applyReplaceRules(rawHost, originalUrl);
            if(!candidateUrls.contains(candidate)){
                if(candidate.startsWith("http:") && preferHttps){
                    originalHosts.add(rawHost);
                    candidateUrls.add("https" + candidate.substring(4));
                }
                originalHosts.add(rawHost);
                candidateUrls.add(candidate);
            }
        }
        // With nothing to try, a single pair of a null host and the original URL is returned, so
        // intercept still makes one attempt.
        if(candidateUrls.isEmpty()){
            return new String[][]{
                    new String[]{null},
                    new String[]{originalRequest.url().toString()}
            };
        } else {
            String[] urls = new String[candidateUrls.size()];
            candidateUrls.toArray(urls);
            String[] hostsArray = new String[originalHosts.size()];
            originalHosts.toArray(hostsArray);
            return new String[][]{hostsArray, urls};
        }
    }

    public void setPreferHttps(boolean preferHttps) {
        this.preferHttps = preferHttps;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String[][] candidates = buildCandidates(request);
        final int len = Math.min(candidates[0].length, candidates[1].length);
        int i = 0;
        Response response;
        for(; i < len; ++i){
            Request.Builder builder = request.newBuilder();
            String originalHost = candidates[0][i];
            String candidateUrl = candidates[1][i];
            builder.url(candidateUrl);
            try {
                response = chain.proceed(builder.build());
            } catch (IOException e) {
                // A failed call moves on to the next candidate; there is no response to close.
                continue;
            }
            if(response.isSuccessful()){
                if(originalHost != null) PriorHostRules.promoteHost(originalHost);
                return response;
            }
            response.close();
            if(candidateUrl.startsWith("https")){
                Log.e("qx_log", "https support issue on: " + candidateUrl);
            }
        }
        // Any exception from this final call reaches the caller.
        return chain.proceed(request);
    }
}
