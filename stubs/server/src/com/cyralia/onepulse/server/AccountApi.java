// Backend stand-in: launch (region, features, version, token check), sign-up / login, user, profile, account and withdrawal endpoints.
package com.cyralia.onepulse.server;

import com.cyralia.onepulse.server.BackendServer.ApiError;
import com.cyralia.onepulse.server.BackendServer.Auth;
import com.cyralia.onepulse.server.BackendServer.Call;
import com.cyralia.onepulse.server.Store.Activity;
import com.cyralia.onepulse.server.Store.Demographic;
import com.cyralia.onepulse.server.Store.Option;
import com.cyralia.onepulse.server.Store.User;
import com.cyralia.onepulse.server.Store.Withdrawal;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

class AccountApi {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_.-]{3,20}$");
    private static final int MIN_PASSWORD = 8;

    private final BackendServer server;
    private final Store store;

    AccountApi(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    void register() {
        server.route("GET", "/region", Auth.ANY, c -> region());
        server.route("GET", "/features", Auth.ANY, c -> features());
        server.route("GET", "/config", Auth.ANY, c -> store.config);
        server.route("GET", "/version", Auth.ANY, c -> store.seed.getAsJsonObject("version"));
        server.route("GET", "/user/token", Auth.ANY, this::checkToken);
        server.route("POST", "/hook", Auth.ANY, this::hook);
        server.route("GET", "/user/username", Auth.ANY, this::checkUsername);
        server.route("POST", "/user/register", Auth.ANY, this::registerUser);
        server.route("POST", "/user/guest", Auth.ANY, this::guest);
        server.route("POST", "/user/login", Auth.ANY, this::login);
        server.route("POST", "/user/login/guest", Auth.ANY, this::loginFromGuest);
        server.route("POST", "/user/login/facebook", Auth.ANY, this::loginFacebook);
        server.route("POST", "/user/login/lskey", Auth.ANY, this::loginLskey);
        server.route("POST", "/user/password/forgot", Auth.ANY, this::forgotPassword);
        server.route("GET", "/rates", Auth.ANY, this::rates);
        server.route("GET", "/user", Auth.USER, c -> store.userResponse(c.user));
        server.route("PUT", "/user", Auth.USER, this::updateUser);
        server.route("DELETE", "/user", Auth.USER, this::deleteUser);
        server.route("GET", "/user/email/validate", Auth.USER, this::validateEmail);
        server.route("GET", "/user/paypal/validate", Auth.USER, this::validatePayPal);
        server.route("PUT", "/user/password", Auth.USER, this::updatePassword);
        server.route("PUT", "/user/mobile", Auth.USER, this::updateMobile);
        server.route("POST", "/user/mobile/verify", Auth.USER, this::verifyMobile);
        server.route("POST", "/user/avatar", Auth.USER, this::avatar);
        server.route("GET", "/user/demographics", Auth.USER, c -> store.demographicsJson(c.user));
        server.route("PUT", "/user/demographics", Auth.USER, this::updateDemographics);
        server.route("GET", "/user/terms", Auth.USER, this::terms);
        server.route("PUT", "/user/terms", Auth.USER, this::acceptTerms);
        server.route("POST", "/user/withdrawals", Auth.USER, this::withdraw);
    }

    // ------------------------------------------------------------------ launch

    private JsonObject region() {
        JsonObject json = store.seed.getAsJsonObject("region").deepCopy();
        json.addProperty("base_url", server.baseUrl());
        return json;
    }

    private JsonObject features() {
        JsonObject json = new JsonObject();
        json.add("features", store.seed.getAsJsonObject("features"));
        return json;
    }

    private JsonObject checkToken(Call c) {
        JsonObject json = new JsonObject();
        json.addProperty("valid", c.user != null);
        return json;
    }

    private JsonObject hook(Call c) {
        String message = c.field("message");
        store.hooks.add(message == null ? "" : message);
        return Store.status(200, null);
    }

    // ------------------------------------------------------------------ sign-up / login

    private JsonObject checkUsername(Call c) {
        checkNewUsername(c.required("username").trim());
        JsonObject json = new JsonObject();
        json.addProperty("available", true);
        return json;
    }

    private void checkNewUsername(String username) {
        if (!USERNAME.matcher(username).matches()) {
            throw ApiError.invalid("username", "Usernames have 3 to 20 letters, digits, '.', '_' or '-'.");
        }
        if (store.userByName(username) != null) {
            throw ApiError.invalid("username", "That username is taken.");
        }
    }

    private void checkNewEmail(String email, User except) {
        if (!EMAIL.matcher(email).matches()) {
            throw ApiError.invalid("email", "Please enter a valid email address.");
        }
        User other = store.userByEmail(email);
        if (other != null && other != except) {
            throw ApiError.invalid("email", "That email address is already registered.");
        }
    }

    private static void checkPassword(String password) {
        if (password.length() < MIN_PASSWORD) {
            throw ApiError.invalid("password", "Passwords have at least " + MIN_PASSWORD + " characters.");
        }
    }

    private User newUser(String name) {
        User u = new User();
        u.id = store.newId("u");
        u.displayName = name;
        u.dataToken = store.token();
        u.inviteCode = (name == null ? "GUEST" : name.toUpperCase().replaceAll("[^A-Z0-9]", ""))
                + u.id.substring(1);
        u.termsVersion = store.seed.get("terms_version").getAsInt();
        store.users.put(u.id, u);
        Activity welcome = new Activity();
        welcome.type = "generic_message";
        welcome.header.addProperty("header", "Welcome");
        welcome.header.addProperty("text", "Welcome to OnePulse" + (name == null ? "" : ", " + name) + "!");
        welcome.body.addProperty("header", "Getting started");
        welcome.body.addProperty("text", "Answer pulses to earn points and cash.");
        store.addActivity(u.id, welcome, false);
        u.notificationCount = 1;
        return u;
    }

    /** Register (username, email, password, invite_code?). */
    private JsonObject registerUser(Call c) {
        String username = c.required("username").trim();
        String email = c.required("email").trim();
        String password = c.required("password");
        checkNewUsername(username);
        checkNewEmail(email, null);
        checkPassword(password);
        User inviter = inviter(c);
        User u = newUser(username);
        u.email = email;
        u.password = password;
        invited(u, inviter);
        return store.loginJson(u);
    }

    /** The user whose invite code the call gives (invite_code), null without one; an unknown code is refused. */
    private User inviter(Call c) {
        String inviteCode = c.field("invite_code");
        User inviter = null;
        if (inviteCode != null && !inviteCode.trim().isEmpty()) {
            for (User u : store.users.values()) {
                if (u.inviteCode.equalsIgnoreCase(inviteCode.trim())) {
                    inviter = u;
                }
            }
            if (inviter == null) {
                throw ApiError.invalid("invite_code", "That invite code is not valid.");
            }
        }
        return inviter;
    }

    /**
     * A new user who came with an invite code: both become friends and get the invite rewards, and the inviter
     * also gets their share of what the new user is paid.
     */
    private void invited(User u, User inviter) {
        if (inviter != null) {
            u.friends.add(inviter.id);
            inviter.friends.add(u.id);
            u.invitedBy = inviter.id;
            u.generatedEarnings += store.inviteValue("inviter_reward");
            store.credit(u, 0, store.inviteValue("invitee_reward"), "invitee reward");
            store.credit(inviter, 0, store.inviteValue("inviter_reward"), "inviter reward");
            Activity accepted = new Activity();
            accepted.type = "invite_accepted_message";
            accepted.header.addProperty("text", u.displayName + " joined with your invite code");
            accepted.header.addProperty("image", "");
            store.addActivity(inviter.id, accepted, true);
            Activity reward = new Activity();
            reward.type = "referral_reward_message";
            reward.header.addProperty("header", "Invite reward");
            reward.header.addProperty("text", "You and " + inviter.displayName + " earned a reward");
            reward.body.addProperty("header", "");
            reward.body.addProperty("text", Store.money(store.inviteValue("invitee_reward")) + " was added to your balance.");
            store.addActivity(u.id, reward, false);
            u.notificationCount++;
        }
    }

    private JsonObject guest(Call c) {
        User u = newUser(null);
        u.status = "Guest";
        u.displayName = "Guest";
        return store.loginJson(u);
    }

    /** Email (or username) and password. */
    private User checkCredentials(Call c) {
        String email = c.required("email").trim();
        String password = c.required("password");
        User u = store.userByEmail(email);
        if (u == null) {
            u = store.userByName(email);
        }
        if (u == null || u.isGuest() || u.password == null || !u.password.equals(password)) {
            throw new ApiError(401, "Login failed", "Wrong email or password.");
        }
        return u;
    }

    private JsonObject login(Call c) {
        return store.loginJson(checkCredentials(c));
    }

    /** Login from a guest session: the guest's points, cash, answers and groups move to the account. */
    private JsonObject loginFromGuest(Call c) {
        User account = checkCredentials(c);
        User guest = c.user;
        if (guest != null && guest.isGuest() && guest != account) {
            account.history.addAll(guest.history);
            account.cashBalance += guest.cashBalance;
            account.completed.addAll(guest.completed);
            account.deleted.addAll(guest.deleted);
            account.unlocked.addAll(guest.unlocked);
            account.groups.addAll(guest.groups);
            for (Map<String, Store.Response> perPulse : store.responses.values()) {
                Store.Response r = perPulse.remove(guest.id);
                if (r != null && !perPulse.containsKey(account.id)) {
                    Store.Response moved = new Store.Response(account.id);
                    moved.options.putAll(r.options);
                    moved.sliders.putAll(r.sliders);
                    moved.texts.putAll(r.texts);
                    perPulse.put(account.id, moved);
                }
            }
            for (Map.Entry<String, String[]> m : store.memberships.entrySet()) {
                if (m.getValue()[0].equals(guest.id)) {
                    m.getValue()[0] = account.id;
                }
            }
            removeUser(guest);
        }
        return store.loginJson(account);
    }

    /**
     * The Facebook access token stands for its user: a known token logs that user in, a new one signs up a social
     * user, with the username and invite code of a sign-up (username?, invite_code?).
     */
    private JsonObject loginFacebook(Call c) {
        String token = c.required("access_token");
        for (User u : store.users.values()) {
            if (token.equals(u.facebookToken)) {
                return store.loginJson(u);
            }
        }
        String username = c.field("username");
        if (username != null) {
            username = username.trim();
            checkNewUsername(username);
        }
        User inviter = inviter(c);
        User u = newUser(username != null ? username : "fb" + Math.abs(token.hashCode() % 100000));
        u.facebookToken = token;
        u.email = "";
        invited(u, inviter);
        return store.loginJson(u);
    }

    /** The session key of the old app (its lskey) logs its user in; an unknown key is refused. */
    private JsonObject loginLskey(Call c) {
        String lskey = c.required("lskey");
        for (User u : store.users.values()) {
            if (lskey.equals(u.lskey)) {
                return store.loginJson(u);
            }
        }
        throw new ApiError(401, "Login failed", "Unknown session key.");
    }

    private JsonObject forgotPassword(Call c) {
        String email = c.required("email").trim();
        User u = store.userByEmail(email);
        if (u == null || u.isGuest()) {
            throw new ApiError(404, "Not found", "No account uses that email address.");
        }
        u.resetToken = store.token();
        store.outbox.add(u.email + "|Reset your password|" + server.baseUrl() + "/password/reset/" + u.resetToken);
        return Store.status(200, "We have emailed you a link to reset your password.");
    }

    // ------------------------------------------------------------------ user / account

    private void checkDataToken(Call c, User u) {
        String token = c.field("data_token");
        if (token == null || !token.equals(u.dataToken)) {
            throw new ApiError(400, "Error", "This change is out of date. Please try again.");
        }
    }

    private static String value(JsonObject body, String key) {
        JsonElement e = body.get(key);
        if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has("value")) {
            return null;
        }
        return e.getAsJsonObject().get("value").getAsString();
    }

    /** The token of the first selected option of a {"options": [...]} field. */
    private static String selectedOption(JsonObject body, String key) {
        JsonElement e = body.get(key);
        if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has("options")) {
            return null;
        }
        for (JsonElement o : e.getAsJsonObject().getAsJsonArray("options")) {
            JsonObject option = o.getAsJsonObject();
            if (!option.has("selected") || option.get("selected").getAsBoolean()) {
                return option.get("option_token").getAsString();
            }
        }
        return null;
    }

    private static int indexOf(java.util.List<Option> options, String token) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).token.equals(token)) {
                return i;
            }
        }
        return -1;
    }

    /** PUT /user?data_token=..: JSON of the fields to change, each as the user JSON holds them. */
    private JsonObject updateUser(Call c) {
        User u = c.user;
        checkDataToken(c, u);
        JsonObject body = c.json().getAsJsonObject();
        String email = value(body, "email");
        if (email != null) {
            checkNewEmail(email.trim(), u);
            u.email = email.trim();
        }
        String paypal = value(body, "paypal_email");
        if (paypal != null) {
            if (!EMAIL.matcher(paypal.trim()).matches()) {
                throw ApiError.invalid("paypal_email", "Please enter a valid PayPal email address.");
            }
            u.paypalEmail = paypal.trim();
        }
        String avatar = value(body, "avatar");
        if (avatar != null) {
            String prefix = server.baseUrl() + "/images/";
            u.avatar = avatar.startsWith(prefix) ? avatar.substring(prefix.length()) : avatar;
        }
        String name = value(body, "display_name");
        if (name != null) {
            User other = store.userByName(name);
            if (other != null && other != u) {
                throw ApiError.invalid("display_name", "That username is taken.");
            }
            u.displayName = name.trim();
        }
        String pushToken = value(body, "push_token");
        if (pushToken != null) {
            u.pushToken = pushToken;
        }
        String language = selectedOption(body, "language");
        if (language != null) {
            int i = indexOf(store.languages, language);
            if (i < 0) {
                throw ApiError.invalid("language", "Unknown language.");
            }
            u.languageIndex = i;
        }
        String push = selectedOption(body, "push_setting");
        if (push != null) {
            int i = indexOf(store.pushSettings, push);
            if (i < 0) {
                throw ApiError.invalid("push_setting", "Unknown push setting.");
            }
            u.pushSettingIndex = i;
        }
        return store.userResponse(u);
    }

    private void removeUser(User u) {
        store.users.remove(u.id);
        store.tokens.values().removeIf(id -> id.equals(u.id));
        store.memberships.values().removeIf(m -> m[0].equals(u.id));
        store.activities.remove(u.id);
        for (User other : store.users.values()) {
            other.friends.remove(u.id);
            if (u.id.equals(other.invitedBy)) {
                other.invitedBy = null;
            }
        }
        for (Store.Pulse p : store.pulses.values()) {
            store.release(p, u.id);
        }
    }

    private JsonObject deleteUser(Call c) {
        checkDataToken(c, c.user);
        removeUser(c.user);
        return Store.status(200, "Your account has been deleted.");
    }

    private JsonObject validateEmail(Call c) {
        String email = c.required("email").trim();
        User other = store.userByEmail(email);
        JsonObject json = new JsonObject();
        json.addProperty("valid", EMAIL.matcher(email).matches() && (other == null || other == c.user));
        return json;
    }

    private JsonObject validatePayPal(Call c) {
        JsonObject json = new JsonObject();
        json.addProperty("valid", EMAIL.matcher(c.required("email").trim()).matches());
        return json;
    }

    private JsonObject updatePassword(Call c) {
        checkDataToken(c, c.user);
        String password = c.required("password");
        checkPassword(password);
        c.user.password = password;
        return Store.status(200, "Your password has been changed.");
    }

    /** Starts a mobile change: an SMS code is "sent" (outbox) and the answer's data_token goes with it to verify. */
    private JsonObject updateMobile(Call c) {
        checkDataToken(c, c.user);
        String mobile = c.required("primary_mobile").trim();
        if (!mobile.matches("^\\+[0-9]{6,15}$")) {
            throw ApiError.invalid("primary_mobile", "Please enter a valid mobile number.");
        }
        User u = c.user;
        u.pendingMobile = mobile;
        u.pendingCode = String.format("%04d", new java.util.Random().nextInt(10000));
        u.pendingToken = store.token();
        store.outbox.add(mobile + "|SMS|Your OnePulse code is " + u.pendingCode);
        JsonObject json = Store.status(200, "We sent a code to " + mobile);
        json.addProperty("data_token", u.pendingToken);
        return json;
    }

    private JsonObject verifyMobile(Call c) {
        User u = c.user;
        String token = c.required("data_token");
        String code = c.required("code").trim();
        if (u.pendingToken == null || !u.pendingToken.equals(token)) {
            throw new ApiError(400, "Error", "This code has expired. Please ask for a new one.");
        }
        if (!code.equals(u.pendingCode)) {
            throw ApiError.invalid("code", "That code is not right.");
        }
        u.primaryMobile = u.pendingMobile;
        u.pendingMobile = null;
        u.pendingCode = null;
        u.pendingToken = null;
        JsonObject json = Store.status(200, "Your mobile number is verified.");
        json.addProperty("primary_mobile", u.primaryMobile);
        return json;
    }

    private JsonObject avatar(Call c) {
        if (c.body.length == 0) {
            throw ApiError.invalid("image", "No image was sent.");
        }
        String name = store.saveUpload(c.user.id, c.body);
        JsonObject json = Store.status(200, null);
        json.addProperty("image_path", store.url(name));
        return json;
    }

    /** PUT /user/demographics?data_token=..: [{"values": {"options": [{option_token, selected}]}}]; each option names its demographic. */
    private JsonObject updateDemographics(Call c) {
        checkDataToken(c, c.user);
        JsonElement body = c.json();
        JsonArray items = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
        if (body.isJsonObject()) {
            items.add(body);
        }
        for (JsonElement item : items) {
            JsonObject obj = item.getAsJsonObject();
            JsonObject values = obj.has("values") ? obj.getAsJsonObject("values") : obj;
            if (!values.has("options")) {
                continue;
            }
            Demographic target = null;
            Set<String> chosen = new LinkedHashSet<>();
            for (JsonElement o : values.getAsJsonArray("options")) {
                JsonObject option = o.getAsJsonObject();
                String token = option.get("option_token").getAsString();
                for (Demographic d : store.demographics) {
                    if (indexOf(d.options, token) >= 0) {
                        target = d;
                    }
                }
                if (option.has("selected") && option.get("selected").getAsBoolean()) {
                    chosen.add(token);
                }
            }
            if (target == null) {
                throw ApiError.invalid("options", "Unknown option.");
            }
            String[] rules = target.json.get("rules").getAsString().split("\\|");
            int max = Integer.parseInt(rules[rules.length - 1].split(":")[1]);
            if (chosen.size() > max) {
                throw ApiError.invalid("options", "Choose at most " + max + ".");
            }
            Set<String> own = new HashSet<>();
            for (Option o : target.options) {
                own.add(o.token);
            }
            chosen.retainAll(own);
            c.user.demographics.put(target.id, chosen);
        }
        return store.demographicsJson(c.user);
    }

    private JsonObject terms(Call c) {
        JsonObject json = new JsonObject();
        json.addProperty("display", c.user.termsVersion < store.seed.get("terms_version").getAsInt());
        json.addProperty("terms", store.seed.getAsJsonObject("region").get("terms").getAsString());
        return json;
    }

    private JsonObject acceptTerms(Call c) {
        c.user.termsVersion = store.seed.get("terms_version").getAsInt();
        return Store.status(200, null);
    }

    // ------------------------------------------------------------------ money

    private JsonObject rates(Call c) {
        String currency = c.required("currency").trim().toUpperCase();
        JsonObject rates = store.seed.getAsJsonObject("rates");
        if (!rates.has(currency)) {
            throw new ApiError(404, "Error", "No exchange rate for " + currency);
        }
        JsonObject list = new JsonObject();
        list.addProperty(currency, String.valueOf(rates.get(currency).getAsDouble()));
        JsonObject json = new JsonObject();
        json.addProperty("base", "USD");
        json.add("rates", list);
        return json;
    }

    /**
     * Pays out the balance in whole US dollars (the cents stay) to PayPal or as mobile airtime once it
     * reaches the minimum; the answer's amount is that whole number.
     */
    private JsonObject withdraw(Call c) {
        User u = c.user;
        checkDataToken(c, u);
        String account = c.required("account");
        JsonObject features = store.seed.getAsJsonObject("features");
        if (account.equals("paypal")) {
            if (features.get("paypal_payout").getAsInt() != 1) {
                throw new ApiError(400, "Error", "PayPal payouts are not available.");
            }
            if (u.paypalEmail == null || u.paypalEmail.isEmpty()) {
                throw new ApiError(412, "PayPal", "Please add your PayPal email first.");
            }
        } else if (account.equals("mobile")) {
            if (features.get("airtime_payout").getAsInt() != 1) {
                throw new ApiError(400, "Error", "Airtime payouts are not available.");
            }
            if (u.primaryMobile == null || u.primaryMobile.isEmpty()) {
                throw new ApiError(412, "Mobile", "Please verify your mobile number first.");
            }
        } else {
            throw ApiError.invalid("account", "Choose PayPal or mobile.");
        }
        if (u.cashBalance + 1e-9 < store.cashMinimum()) {
            throw new ApiError(400, "Not enough cash",
                    "You can withdraw once your balance reaches " + Store.money(store.cashMinimum()) + ".");
        }
        Withdrawal w = new Withdrawal();
        w.userId = u.id;
        w.account = account;
        w.amount = Math.floor(u.cashBalance + 1e-9);
        w.currencyCode = "USD";
        w.time = System.currentTimeMillis();
        store.withdrawals.add(w);
        u.cashBalance = Math.round((u.cashBalance - w.amount) * 100) / 100.0;
        Activity a = new Activity();
        a.type = "withdrawel_success_message";
        a.header.addProperty("text", Store.money(w.amount));
        a.header.addProperty("header", account.equals("paypal") ? "PayPal" : "Airtime");
        store.addActivity(u.id, a, true);
        JsonObject json = Store.status(202, "Your withdrawal is on its way.");
        json.addProperty("amount", (long) w.amount);
        json.addProperty("currency_code", w.currencyCode);
        return json;
    }
}
