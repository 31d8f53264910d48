/*
 * Obtains an OAuth access token with the client-credentials grant and answers questions about how
 * fresh it is. authorize() posts a form body holding the app id and secret to the host's OAuth URL
 * through RestClient, parses the response body into an AuthToken and stores it in the shared
 * authToken field. getAccessToken, isAuthorized and isSoonExpired read that field, and reset()
 * clears it so later checks report no token. Expiry checks compare the token's timestamp plus
 * expireInSeconds with SystemClock.elapsedRealtime() in whole seconds.
 */
package ru.pelraro.mrgservice.internal.auth;

import android.os.SystemClock;

import java.io.IOException;

import ru.pelraro.mrgservice.MRGSHost;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.RestClient;

public class AuthCenterImpl implements AuthCenter {

    private static final String PARAM_CLIENT_ID = "client_id";
    private static final String PARAM_CLIENT_SECRET = "client_secret";
    private static final String PARAM_GRANT_TYPE = "grant_type";
    private static final String GRANT_TYPE_DEFAULT = "client_credentials";

    /**
     * Margin used by isSoonExpired: a token with 300 seconds or fewer left counts as about to
     * expire.
     */
    private static final int LESS_THAN_5_MINUTES = 300; // in seconds

    private final RestClient client = new RestClient();
    private final String appId;
    private final String appSecret;
    private final MRGSHost host;

    /**
     * Null until authorize() succeeds and again after reset(); every reader copies it to a local
     * before using it.
     */
    private AuthToken authToken = null;

    public AuthCenterImpl(String appId, String appSecret, MRGSHost host) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.host = host;
    }

    @Override
    public AuthToken authorize() throws IOException {
        // Values are joined as given into a form string, e.g.
        // client_id=ID&client_secret=SECRET&grant_type=client_credentials.
        final String params = PARAM_CLIENT_ID + "=" + appId
                + "&" + PARAM_CLIENT_SECRET + "=" + appSecret
                + "&" + PARAM_GRANT_TYPE + "=" + GRANT_TYPE_DEFAULT;

        final HttpRequest.Body body = HttpRequest.Body.create(MediaType.APPLICATION_FORM, params);
        final HttpRequest request = new HttpRequest.Builder()
                .url(host.getOauth())
                .post(body)
                .build();

        // An IOException from execute() propagates as is, and the stored token keeps its previous
        // value.
        final HttpResponse response = client.newCall(request).execute();
        try {
            // A failure while building AuthToken from the body, such as a parse error, is rethrown
            // as IOException with its cause. The field keeps its old value because the assignment
            // happens only after the constructor returns.
            authToken = new AuthToken(response.body());
            return authToken;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public String getAccessToken() {
        final AuthToken token = authToken;
        return token != null ? token.accessToken : null;
    }

    @Override
    public boolean isAuthorized() {
        // Read the field once, as getAccessToken does, so a concurrent reset() cannot cause an NPE.
        final AuthToken authToken = this.authToken;
        if (authToken == null) {
            return false;
        }

        // The comparison below only holds if the token's timestamp was taken in these same
        // elapsed-realtime seconds.
        final int nowTime = (int) (SystemClock.elapsedRealtime() / 1000);

        // The token is valid until timestamp + expireInSeconds
        return authToken.timestamp + authToken.expireInSeconds - nowTime >= 0;
    }

    @Override
    public boolean isSoonExpired() {
        final AuthToken authToken = this.authToken;
        if (authToken == null) {
            return true;
        }

        final int nowTime = (int) (SystemClock.elapsedRealtime() / 1000);

        // Example: timestamp 1000, expireInSeconds 3600, now 4400 leaves 200 seconds, which is at
        // most 300, so true. At now 4000 it leaves 600, so false.
        return authToken.timestamp + authToken.expireInSeconds - nowTime <= LESS_THAN_5_MINUTES;
    }

    @Override
    public void reset() {
        authToken = null;
    }

}
