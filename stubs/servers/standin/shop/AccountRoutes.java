/*
 * Shop backend stand-in (see ShopStandIn): accounts. Sign in (E12), sign up by Facebook or as a
 * guest (E13), the user's basic data (E14) and the password reset (E27) on the users and sessions
 * that ShopStandIn keeps.
 */
package standin.shop;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import standin.http.HttpStandIn;
import standin.http.Response;

final class AccountRoutes {
    /** The orders area's answer to ?getMyorders=true on the user basic path (E15); OrderRoutes sets it. */
    static HttpStandIn.Handler myOrders = r -> Response.status(404, "no orders area");

    private AccountRoutes() {}

    static void register(ShopStandIn shop) {
        shop.http.route("POST", "/user/login", r -> {
            JSONObject body = r.json();
            JSONObject user = shop.users.get(body.optString("user_name"));
            String password = body.optString("user_password");
            if (user == null || password.isEmpty() || !password.equals(user.optString("user_password")))
                return Response.status(401, "Username or password is wrong");
            return Response.json(signIn(shop, user));
        });

        shop.http.route("POST", "/user/signup", r -> {
            JSONObject body = r.json();
            String email = body.optString("user_name");
            if (email.isEmpty() || !email.contains("@")) return Response.status(400, "user_name must be an e-mail");
            boolean facebook = "facebook".equals(body.optString("media_name"));
            // The token is only checked for being non-empty and is never verified with Facebook.
            if (facebook && body.optString("fb_access_token").isEmpty()) return Response.status(401, "no access token");
            JSONObject user = shop.users.get(email);
            if (user == null) {
                user = new JSONObject().put("user_name", email).put("elite", false);
                shop.users.put(email, user);
            }
            if (facebook) {
                for (String k : new String[] {"user_first_name", "user_last_name", "user_title", "user_dob", "user_social_id"})
                    if (!body.optString(k).isEmpty() && user.optString(k).isEmpty()) user.put(k, body.getString(k));
                return Response.json(signIn(shop, user));
            }
            return Response.json(new JSONObject().put("user_name", email).put("status", "created"));
        });

        // The plain call; ?getMyorders=true on the same path goes to the orders area's handler.
        shop.http.route("GET", "/user/basic", r -> {
            if (r.param("getMyorders") != null) return myOrders.handle(r);
            String email = shop.userOf(r);
            if (email == null) return Response.status(401, "not signed in");
            JSONObject user = shop.users.get(email);
            return Response.json(new JSONObject().put("user_name", email)
                    .put("user_first_name", user.optString("user_first_name"))
                    .put("user_last_name", user.optString("user_last_name"))
                    .put("elite_customer", user.optBoolean("elite") ? "t" : "f"));
        });

        // On the fixed https host (reached through CONNECT and TLS).
        shop.http.route("POST", "/services/user/password", r -> {
            // No mail is sent here; the answer only reports that a link was sent.
            String email = r.json().optString("user_name");
            if (!shop.users.containsKey(email)) return Response.status(404, "No account exists for " + email);
            return Response.json(new JSONObject().put("status", "success")
                    .put("message", "A link to reset your password was sent to " + email));
        });
    }

    /** Opens a session for the user: the sign-in answer, whose authToken is kept in shop.sessions. */
    static JSONObject signIn(ShopStandIn shop, JSONObject user) throws JSONException {
        String email = user.getString("user_name");
        String token = UUID.randomUUID().toString();
        shop.sessions.put(token, email);
        return new JSONObject().put("authToken", token)
                .put("cookieId", Integer.toHexString(email.hashCode()))
                .put("MAC", UUID.nameUUIDFromBytes((token + email).getBytes()).toString())
                .put("zovi_cash", "0")
                .put("user_name", email)
                .put("user_first_name", user.optString("user_first_name"))
                .put("user_last_name", user.optString("user_last_name"));
    }
}
