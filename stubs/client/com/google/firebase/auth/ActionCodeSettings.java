// Stand-in for com.google.firebase:firebase-auth (not served here): ActionCodeSettings.
package com.google.firebase.auth;

/** How the e-mail sign-in link is built: its url and the app that opens it. */
public class ActionCodeSettings {

    private final String url;
    private final boolean handleCodeInApp;
    private final String androidPackageName;

    private ActionCodeSettings(Builder builder) {
        url = builder.url;
        handleCodeInApp = builder.handleCodeInApp;
        androidPackageName = builder.androidPackageName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public boolean canHandleCodeInApp() {
        return handleCodeInApp;
    }

    public String getAndroidPackageName() {
        return androidPackageName;
    }

    /** Builds ActionCodeSettings. */
    public static class Builder {

        private String url;
        private boolean handleCodeInApp;
        private String androidPackageName;

        private Builder() {
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHandleCodeInApp(boolean status) {
            handleCodeInApp = status;
            return this;
        }

        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            // installIfNotAvailable and minimumVersion are dropped in this stub, unlike Firebase,
            // which keeps them and returns them from getAndroidInstallApp and
            // getAndroidMinimumVersion.
            androidPackageName = packageName;
            return this;
        }

        public ActionCodeSettings build() {
            if (url == null) {
                throw new IllegalArgumentException("Cannot build ActionCodeSettings with null URL. Call #setUrl(String) before calling build()");
            }
            return new ActionCodeSettings(this);
        }
    }
}
