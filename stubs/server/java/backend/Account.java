// Stand-in for the app's REST backend: one user as the server keeps it in memory (anonymous
// device users and registered accounts alike), with what the app synced for it.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Account {

    final int id;
    final String token;
    String name;
    String email;
    String password;
    String document;
    String msisdn;
    String ddd;
    boolean changePassword;
    boolean firstAccess = true;

    /** freemium, subscription or voucher. */
    String planType = "freemium";
    /** For a subscription: google or mobileoperator. */
    String planStore;
    /** For a subscription: the in-app item code. */
    String planCode;
    long planSince;
    /** Milliseconds; 0 means no end. */
    long planExpiration;

    /** Task ids in the library, in the order they were added, with the time they were added. */
    final Map<Integer, Long> library = new LinkedHashMap<>();
    /** Per content id, what the app last sent. */
    final Map<Integer, Progress> progress = new LinkedHashMap<>();
    /** Task id (a brand or category id for a list screen) to the action the app sent with it, in the order they were added. */
    final Map<Integer, String> favorites = new LinkedHashMap<>();

    long acceptedTermsVersion;
    long acceptedPrivacyVersion;
    String pushToken;
    final Set<String> pushRead = new HashSet<>();

    Account(int id, String token) {
        this.id = id;
        this.token = token;
    }

    boolean isRegistered() {
        return email != null || document != null || password != null;
    }

    /** Whether the plan gives access to paid contents now. */
    boolean hasPaidAccess(long now) {
        return !"freemium".equals(planType) && (planExpiration == 0 || planExpiration > now);
    }

    /** The name the app shows as login: e-mail, else document, else phone number. */
    String login() {
        if (email != null) return email;
        if (document != null) return document;
        return msisdn;
    }

    Progress progressOf(int contentId) {
        return progress.computeIfAbsent(contentId, k -> new Progress());
    }

    static final class Progress {
        int progress;
        int checkpoint;
        int spineIndex;
        float spineProgress;
        String lastUpdate;
        String finish;
        /** attemptDate and score of each evaluation attempt, as sent (answers left out). */
        final List<JsonObject> attempts = new ArrayList<>();

        int bestScore() {
            int best = -1;
            for (JsonObject a : attempts) {
                if (a.has("score") && !a.get("score").isJsonNull()) {
                    best = Math.max(best, a.get("score").getAsInt());
                }
            }
            return best;
        }
    }
}
