// Stand-in for Intercom's user attributes (a remote service, not rebuilt here).
package io.intercom.android.sdk;

public class UserAttributes {
    private final String description;

    private UserAttributes(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }

    public static class Builder {
        private final StringBuilder text = new StringBuilder();

        public Builder withName(String name) {
            text.append("name=").append(name).append(' ');
            return this;
        }

        public Builder withEmail(String email) {
            text.append("email=").append(email).append(' ');
            return this;
        }

        public Builder withCompany(Company company) {
            text.append(company).append(' ');
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(text.toString().trim());
        }
    }
}
