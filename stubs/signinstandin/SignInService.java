/*
 * Stand-in for the sign-in services behind the SDK's wrappers (Facebook login, share and friends;
 * Google account sign-in; Google Play Games sign-in and achievements; LINE login). Their SDKs are
 * not built here. Sign-in is a plain dialog where the player types an account id and a name:
 * Cancel (or back) reaches onCancel, OK with an empty id reaches onError, OK with an id signs that
 * account in to the service and reaches onSignedIn. The service side is kept in memory: who is
 * signed in to each service, every account that has signed in to this game through it (a
 * player's friends in the game are the other such accounts), each player's posts and each
 * player's achievements. The dialog is shown on the context it is given, also when that is not an
 * Activity (Facebook login gets the Application): the Robolectric host allows this.
 */
package signinstandin;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SignInService {

    public static final String FACEBOOK = "Facebook";
    public static final String GOOGLE_ACCOUNT = "Google";
    public static final String GOOGLE_GAMES = "Google Play Games";
    public static final String LINE = "LINE";

    /** Error code of a sign-in confirmed without an account id. */
    public static final int ERROR_NO_ACCOUNT_ID = -100;

    private static final int UNLOCKED = -1;

    public interface Listener {
        void onSignedIn(Account account);

        void onCancel();

        void onError(int code, String msg);
    }

    public static final class Account {
        public final String id;
        public final String name;

        Account(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final Map<String, Account> signedIn = new HashMap<>();
    private static final Map<String, Map<String, Account>> players = new HashMap<>();
    private static final Map<String, List<String>> posts = new HashMap<>();
    private static final Map<String, Map<String, Integer>> achievements = new HashMap<>();

    private SignInService() {
    }

    /** Shows the sign-in dialog of the service on the main thread; the listener is called there. */
    public static void signIn(final Context context, final String service, final Listener listener) {
        Runnable show = () -> {
            LinearLayout form = new LinearLayout(context);
            form.setOrientation(LinearLayout.VERTICAL);
            final EditText id = field(context, form, "account_id", "Account id");
            final EditText name = field(context, form, "name", "Name");
            new AlertDialog.Builder(context)
                    .setTitle("Sign in with " + service)
                    .setView(form)
                    .setPositiveButton("OK", (dialog, which) -> {
                        String accountId = id.getText().toString().trim();
                        if (accountId.isEmpty()) {
                            listener.onError(ERROR_NO_ACCOUNT_ID, "no account id was given");
                            return;
                        }
                        Account account = new Account(accountId, name.getText().toString().trim());
                        synchronized (SignInService.class) {
                            signedIn.put(service, account);
                            players.computeIfAbsent(service, k -> new LinkedHashMap<>()).put(accountId, account);
                        }
                        listener.onSignedIn(account);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                    .setOnCancelListener(dialog -> listener.onCancel())
                    .show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    private static EditText field(Context context, LinearLayout form, String tag, String hint) {
        EditText field = new EditText(context);
        field.setTag(tag);
        field.setHint(hint);
        form.addView(field);
        return field;
    }

    /** The account signed in to the service, or null. */
    public static synchronized Account current(String service) {
        return signedIn.get(service);
    }

    public static synchronized void signOut(String service) {
        signedIn.remove(service);
    }

    /** The other accounts that have played this game through the service, or null when signed out. */
    public static synchronized List<Account> friendsInGame(String service) {
        Account me = signedIn.get(service);
        if (me == null) {
            return null;
        }
        List<Account> friends = new ArrayList<>();
        for (Account account : players.get(service).values()) {
            if (!account.id.equals(me.id)) {
                friends.add(account);
            }
        }
        return friends;
    }

    /** Posts the content as the signed-in account; returns the post id, or null when signed out. */
    public static synchronized String share(String service, String content) {
        Account me = signedIn.get(service);
        if (me == null) {
            return null;
        }
        List<String> mine = posts.computeIfAbsent(service + "/" + me.id, k -> new ArrayList<>());
        mine.add(content);
        return me.id + "_" + mine.size();
    }

    /** Unlocks an achievement of the signed-in player; false when signed out. */
    public static synchronized boolean unlock(String service, String achievementId) {
        return record(service, achievementId, UNLOCKED);
    }

    /** Adds steps to an achievement of the signed-in player; false when signed out or steps < 1. */
    public static synchronized boolean increment(String service, String achievementId, int steps) {
        return steps > 0 && record(service, achievementId, steps);
    }

    private static boolean record(String service, String achievementId, int steps) {
        Account me = signedIn.get(service);
        if (me == null || achievementId == null || achievementId.isEmpty()) {
            return false;
        }
        Map<String, Integer> mine = achievements.computeIfAbsent(service + "/" + me.id, k -> new LinkedHashMap<>());
        Integer old = mine.get(achievementId);
        boolean unlocked = steps == UNLOCKED || (old != null && old == UNLOCKED);
        mine.put(achievementId, unlocked ? UNLOCKED : (old == null ? 0 : old) + steps);
        return true;
    }

    /** Shows the signed-in player's achievements and their state; false when signed out. */
    public static boolean showAchievements(Context context, String service) {
        List<String> rows = new ArrayList<>();
        Account me;
        synchronized (SignInService.class) {
            me = signedIn.get(service);
            if (me == null) {
                return false;
            }
            Map<String, Integer> mine = achievements.getOrDefault(service + "/" + me.id, new HashMap<>());
            for (Map.Entry<String, Integer> e : mine.entrySet()) {
                rows.add(e.getKey() + ": " + (e.getValue() == UNLOCKED ? "unlocked" : e.getValue() + " steps"));
            }
        }
        new AlertDialog.Builder(context)
                .setTitle("Achievements of " + me.name)
                .setItems(rows.toArray(new String[0]), null)
                .setPositiveButton("OK", null)
                .show();
        return true;
    }
}
