/*
 * Stand-in for VK's sign-in page and the SDK's VKServiceActivity after the user has signed in (or
 * closed the page): VK's login service cannot be reached here. It answers the app's pending
 * VKServiceActivity request the way the SDK does, with a token saved through the SDK's public API.
 */
package vkstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;

import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class VkSignIn {

    /** VK's permission bit for the "email" scope (the SDK's own table has no entry for it). */
    private static final int EMAIL_PERMISSION = 4194304;

    private VkSignIn() {
    }

    /**
     * The user signs in as userId: a token from the server, with the permissions of the scopes the
     * app asked for, becomes the SDK's current token and the activity gets RESULT_OK.
     */
    public static void signIn(Activity activity, VkApiServer server, long userId, String email) {
        ShadowActivity.IntentForResult request = pendingRequest(activity);
        ArrayList<String> scopes = request.intent.getStringArrayListExtra("arg2");
        if (scopes == null) scopes = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put(VKAccessToken.ACCESS_TOKEN, server.issueToken(userId, permissionMask(scopes)));
        params.put(VKAccessToken.USER_ID, String.valueOf(userId));
        params.put(VKAccessToken.EMAIL, email);
        // Always 0, whatever scopes the app asked for; the SDK counts a token with expiresIn 0 as
        // never expired, so a test's token never times out.
        params.put(VKAccessToken.EXPIRES_IN, "0");
        params.put(VKAccessToken.SCOPE, TextUtils.join(",", scopes));
        // save() stores the token where currentToken() loads it from, once no token is current.
        if (VKAccessToken.currentToken() != null) {
            VKSdk.logout();
        }
        VKAccessToken.tokenFromParameters(params).save();
        VKAccessToken.currentToken();
        // Like VKServiceActivity after a sign-in: RESULT_OK, no data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** The user closes the sign-in page: RESULT_CANCELED with the SDK's registered "canceled" error. */
    public static void cancel(Activity activity) {
        ShadowActivity.IntentForResult request = pendingRequest(activity);
        Intent data = new Intent(request.intent);
        data.putExtra("vk_extra_error_id", new VKError(VKError.VK_CANCELED).registerObject());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, data);
    }

    /** Signs the SDK out; its current token is static and outlives a test. */
    public static void signOut() {
        VKSdk.logout();
    }

    private static ShadowActivity.IntentForResult pendingRequest(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || request.requestCode != VKServiceActivity.VKServiceType.Authorization.getOuterCode()) {
            throw new IllegalStateException("no pending VK sign-in request: " + request);
        }
        return request;
    }

    /** The SDK's bits for the scopes it knows, plus VK's bit for email. */
    private static int permissionMask(ArrayList<String> scopes) {
        int mask = scopes.contains(VKScope.EMAIL) ? EMAIL_PERMISSION : 0;
        for (int bit = 1; bit > 0; bit <<= 1) {
            if (!Collections.disjoint(VKScope.parseVkPermissionsFromInteger(bit), scopes)) mask |= bit;
        }
        return mask;
    }
}
