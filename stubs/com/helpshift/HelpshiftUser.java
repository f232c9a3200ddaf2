/*
 * Stand-in for the Helpshift SDK's HelpshiftUser: a user identifier, an email and a name.
 */
package com.helpshift;

public class HelpshiftUser {
    private final String identifier;
    private final String email;
    private final String name;

    private HelpshiftUser(Builder builder) {
        identifier = builder.identifier;
        email = builder.email;
        name = builder.name;
    }

    /**
     * Only the identifier is readable here; Helpshift's HelpshiftUser also has getters for email
     * and name.
     */
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return name + " (" + identifier + (email == null ? "" : ", " + email) + ")";
    }

    public static class Builder {
        private final String identifier;
        private final String email;
        private String name;

        public Builder(String identifier, String email) {
            this.identifier = identifier;
            this.email = email;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public HelpshiftUser build() {
            return new HelpshiftUser(this);
        }
    }
}
