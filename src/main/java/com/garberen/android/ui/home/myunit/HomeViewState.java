/*
 * Immutable snapshot of the home screen: a loading flag, an error, the signed-in user (which may
 * be null), and two flags telling the screen to log out or to show a prompt. Changes are made
 * through copy, which builds a new state, and equals and hashCode cover all five fields so
 * observers can tell whether a new state really differs. HomeError has two cases: the shared
 * NoError instance, or MessageError, whose text is compared by value.
 */
package com.garberen.android.ui.home.myunit;

import com.garberen.android.model.User;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HomeViewState {

    /**
     * Error shown on the home screen, or {@link NoError} when there is none.
     */
    public static abstract class HomeError {
        /**
         * The private constructor limits subclasses to the nested ones.
         */
        private HomeError() {
        }

        /**
         * The marker argument only makes this constructor reachable from outside; it just
         * delegates to the private one.
         */
        public HomeError(DefaultConstructorMarker marker) {
            this();
        }

        public static final class NoError extends HomeError {
            /**
             * One shared instance; NoError does not override equals, so comparisons rest on
             * identity, which works because its constructor is private.
             */
            public static final NoError INSTANCE = new NoError();

            private NoError() {
                super();
            }
        }

        public static final class MessageError extends HomeError {
            private final String message;

            public MessageError(String message) {
                super();
                this.message = message;
            }

            public final String getMessage() {
                return message;
            }

            @Override
            public boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof MessageError) {
                        MessageError messageError = (MessageError) other;
                        // Intrinsics.areEqual treats two nulls as equal, so MessageError(null)
                        // equals another MessageError(null).
                        if (Intrinsics.areEqual(message, messageError.message)) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                String value = message;
                // A null message hashes to 0, which keeps hashCode in step with equals for the
                // null case.
                return value != null ? value.hashCode() : 0;
            }

            @Override
            public String toString() {
                return "MessageError(message=" + message + ")";
            }
        }
    }

    private final boolean isLoading;
    private final HomeError error;
    private final User user;
    /**
     * Nothing in this class clears these two flags, so a later state has to be built with them set
     * to false.
     */
    private final boolean shouldLogout;
    private final boolean shouldPromptShapeshifter;

    public HomeViewState(boolean isLoading, HomeError error, User user, boolean shouldLogout, boolean shouldPromptShapeshifter) {
        // error may not be null; NoError.INSTANCE stands for no error. user has no such check and
        // may be null.
        Intrinsics.checkNotNullParameter(error, "error");
        this.isLoading = isLoading;
        this.error = error;
        this.user = user;
        this.shouldLogout = shouldLogout;
        this.shouldPromptShapeshifter = shouldPromptShapeshifter;
    }

    public final HomeError getError() {
        return error;
    }

    public final boolean getShouldLogout() {
        return shouldLogout;
    }

    public final boolean getShouldPromptShapeshifter() {
        return shouldPromptShapeshifter;
    }

    public final User getUser() {
        return user;
    }

    public final boolean isLoading() {
        return isLoading;
    }

    /**
     * Each set bit in mask replaces one argument with its default: 1 gives isLoading false, 2
     * gives NoError, 4 gives a null user, 8 gives shouldLogout false and 16 gives
     * shouldPromptShapeshifter false. Example: mask 6 (2 + 4) keeps the given flags but uses
     * NoError and a null user.
     */
    public HomeViewState(boolean isLoading, HomeError error, User user, boolean shouldLogout, boolean shouldPromptShapeshifter, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : isLoading, (mask & 2) != 0 ? HomeError.NoError.INSTANCE : error, (mask & 4) != 0 ? null : user, (mask & 8) != 0 ? false : shouldLogout, (mask & 16) != 0 ? false : shouldPromptShapeshifter);
    }

    public HomeViewState() {
        // 31 = 1 + 2 + 4 + 8 + 16, so all five fields take their defaults; the null error is
        // replaced by NoError before the five-argument constructor checks it.
        this(false, null, null, false, false, 31, null);
    }

    public static HomeViewState copy$default(HomeViewState homeViewState, boolean isLoading, HomeError error, User user, boolean shouldLogout, boolean shouldPromptShapeshifter, int mask, Object marker) {
        // The mask works the other way round here: a set bit keeps this state's current value and
        // a clear bit takes the argument. Example: mask 29 (every bit but 2) copies everything and
        // replaces only error.
        return homeViewState.copy((mask & 1) != 0 ? homeViewState.isLoading : isLoading, (mask & 2) != 0 ? homeViewState.error : error, (mask & 4) != 0 ? homeViewState.user : user, (mask & 8) != 0 ? homeViewState.shouldLogout : shouldLogout, (mask & 16) != 0 ? homeViewState.shouldPromptShapeshifter : shouldPromptShapeshifter);
    }

    public final HomeViewState copy(boolean isLoading, HomeError error, User user, boolean shouldLogout, boolean shouldPromptShapeshifter) {
        Intrinsics.checkNotNullParameter(error, "error");
        return new HomeViewState(isLoading, error, user, shouldLogout, shouldPromptShapeshifter);
    }

    @Override
    public boolean equals(Object other) {
        // The same instance returns true at once; otherwise all five fields must match, with error
        // and user compared through areEqual so that two nulls count as equal.
        if (this != other) {
            if (other instanceof HomeViewState) {
                HomeViewState homeViewState = (HomeViewState) other;
                if (isLoading == homeViewState.isLoading && Intrinsics.areEqual(error, homeViewState.error) && Intrinsics.areEqual(user, homeViewState.user) && shouldLogout == homeViewState.shouldLogout && shouldPromptShapeshifter == homeViewState.shouldPromptShapeshifter) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each boolean counts as 1 or 0, and the running result is multiplied by 31 after each
        // field in the order isLoading, error, user, shouldLogout, shouldPromptShapeshifter.
        // Example: the default state (all false, NoError, null user) hashes to NoError's hash
        // times 29791 (31 cubed), wrapping on int overflow.
        int loadingHash = isLoading ? 1 : 0;
        int result = (loadingHash != 0 ? 1 : loadingHash) * 31;
        HomeError currentError = error;
        result = (result + (currentError != null ? currentError.hashCode() : 0)) * 31;
        User currentUser = user;
        result = (result + (currentUser != null ? currentUser.hashCode() : 0)) * 31;
        int logoutHash = shouldLogout ? 1 : 0;
        result = (result + (logoutHash != 0 ? 1 : logoutHash)) * 31;
        int promptHash = shouldPromptShapeshifter ? 1 : 0;
        return result + (promptHash == 0 ? promptHash : 1);
    }

    public String toString() {
        return "HomeViewState(isLoading=" + isLoading + ", error=" + error + ", user=" + user + ", shouldLogout=" + shouldLogout + ", shouldPromptShapeshifter=" + shouldPromptShapeshifter + ")";
    }
}
