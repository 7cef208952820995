/*
 * Rewrites the ad tag URL of each ad request so that its cust_params value carries the given
 * custom parameters along with any it already had. For each request, AdTagUrl.create strips the
 * first cust_params pair out of the URL and hands its value to CustParams to be decoded.
 * appendCustParams then merges in the new pairs, and generateUrl appends one cust_params parameter
 * to the rebuilt URI. generateUrl appends on every call, so one call per AdTagUrl yields one
 * cust_params.
 */
package com.brightcove.ima;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdsRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for updating the ad requests with the given custom parameters.
 * <p>
 * It uses the {@link AdTagUrl} to update the cust_params part of the ad tag url. This class
 * makes sure that the value of the cust_params is decoded and updated.
 */
final class AdRequestUpdater {

    private static final String TAG = "AdRequestUpdater";
    /**
     * The optional leading & is consumed with the match so no stray separator is left behind, and
     * group 1 captures the still-encoded value up to the next &.
     */
    private static final Pattern PATTERN_CUST_PARAMS = Pattern.compile("&?cust_params=([^&]*)");
    private static final String CUST_PARAMS = "cust_params";

    void updateCurrentAdRequestUrls(List<AdsRequest> requests, Map<String, String> customParams) {
        // With an empty map the request URLs are left exactly as they were, not re-encoded.
        if (customParams.isEmpty()) {
            return;
        }
        for (final AdsRequest adsRequest : requests) {
            final AdTagUrl adTagUrl = AdTagUrl.create(adsRequest.getAdTagUrl());
            adTagUrl.appendCustParams(customParams);
            adsRequest.setAdTagUrl(adTagUrl.generateUrl());
        }
    }

    /**
     * Decodes and updates the value parts of the ad tag's cust_params.
     */
    private static class CustParams {
        private static final String EMPTY = "";

        private String decodeValues;

        private CustParams(String encodedValues) {
            try {
                // Decoding here means the whole value is encoded only once, when
                // appendQueryParameter adds it back in generateUrl.
                decodeValues = URLDecoder.decode(encodedValues, "UTF-8");
            } catch (final UnsupportedEncodingException exception) {
                Log.w(TAG, "Error decoding cust_params from ad tag url", exception);
                // On failure the existing cust_params values are dropped, and only the new pairs
                // are sent.
                decodeValues = EMPTY;
            }
        }

        private void appendValues(Map<String, String> customParams) {
            if (customParams.isEmpty()) {
                return;
            }

            final String separator;

            // The & separator is added only when values already exist, so an empty value never
            // starts with &.
            if (!TextUtils.isEmpty(decodeValues)) {
                separator = "&";
            } else {
                separator = "";
            }

            // For example, existing "a=1" plus the map {b=2, c=3} gives "a=1&b=2&c=3", with the
            // new pairs in the map's iteration order.
            decodeValues += (separator + createCustomParams(customParams));
        }

        private String createCustomParams(Map<String, String> customParams) {
            final StringBuilder sb = new StringBuilder();
            for (final Iterator<Map.Entry<String, String>> it = customParams.entrySet().iterator();
                 it.hasNext(); ) {

                final Map.Entry<String, String> next = it.next();
                sb.append(next.getKey()).append("=").append(next.getValue());
                if (it.hasNext()) {
                    sb.append("&");
                }
            }
            return sb.toString();
        }
    }

    /**
     * Parses and updates the ad tag url with custom parameters.
     * <p>
     * This implementation converts the ad tag url into a {@link Uri.Builder}.
     */
    private static class AdTagUrl {

        private final Uri.Builder adTagBuilder;
        private final CustParams custParams;

        private static AdTagUrl create(String adTagUrl) {
            final Matcher matcher = PATTERN_CUST_PARAMS.matcher(adTagUrl);

            final String custParams;
            if (matcher.find()) {
                // For example, "x?cust_params=v&sz=1" matches "cust_params=v", which leaves
                // "x?&sz=1". The second replace then tidies this to "x?sz=1".
                adTagUrl = adTagUrl.replace(matcher.group(), "").replace("?&", "?");
                final String group = matcher.group(1);
                custParams = (group != null) ? group : "";
            } else {
                custParams = "";
            }

            final Uri.Builder builder = Uri.parse(adTagUrl).buildUpon();
            return new AdTagUrl(builder, new CustParams(custParams));
        }

        private AdTagUrl(Uri.Builder adTagBuilder, CustParams custParams) {
            this.adTagBuilder = adTagBuilder;
            this.custParams = custParams;
        }

        private void appendCustParams(Map<String, String> customParams) {
            custParams.appendValues(customParams);
        }

        private String generateUrl() {
            // appendQueryParameter percent-encodes the decoded value, so "a=1&b=2" travels as one
            // parameter.
            adTagBuilder.appendQueryParameter(CUST_PARAMS, custParams.decodeValues);
            return adTagBuilder.toString();
        }
    }
}
