/*
 * Profile features are available only while comments are enabled and the user is signed in to a
 * social network.
 */
package com.elnovik.social;

/**
 * User profiles (badges, invites) exist for users signed in to a social network.
 */
public class UserProfileManager {

    public static boolean isSupported() {
        return CommentsManager.isEnabled() && CommentsManager.isLoggedInToSocialNetwork();
    }
}
