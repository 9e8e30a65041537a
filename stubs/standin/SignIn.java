// Stand-in: the sign-in services users comment with (a social network, or an anonymous account).
// It accepts the identity typed in: the account's name is made from it, and each sign-in gets a new
// session key. An empty identity is refused.
package standin;

import java.util.Locale;
import java.util.UUID;

public final class SignIn {

    public static final class Account {
        public final String network;
        public final String userName;
        public final String displayName;
        public final String sessionKey;

        Account(String network, String userName, String displayName, String sessionKey) {
            this.network = network;
            this.userName = userName;
            this.displayName = displayName;
            this.sessionKey = sessionKey;
        }
    }

    private SignIn() {
    }

    /** The account for the identity typed in, or null when nothing was typed. */
    public static Account signIn(String network, String identity) {
        String name = identity == null ? "" : identity.trim();
        if (name.isEmpty()) {
            return null;
        }
        String userName = network + "_" + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        return new Account(network, userName, name, UUID.randomUUID().toString());
    }
}
