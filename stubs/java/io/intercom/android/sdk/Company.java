// Stand-in for Intercom's company record (a remote service, not rebuilt here).
package io.intercom.android.sdk;

public class Company {
    private final String companyId;
    private final String name;

    private Company(String companyId, String name) {
        this.companyId = companyId;
        this.name = name;
    }

    @Override
    public String toString() {
        return "company " + companyId + " " + name;
    }

    public static class Builder {
        private String companyId;
        private String name;

        public Builder withCompanyId(String companyId) {
            this.companyId = companyId;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Company build() {
            return new Company(companyId, name);
        }
    }
}
