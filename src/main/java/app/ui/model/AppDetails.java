/*
 * Holder filled once by LoadSongsTask from the server's details object; every field is set in the
 * constructor and only read after that. logoUrl stays a relative image name, and every field but
 * appName can be an empty string, since the task reads the rest with optString.
 */
package app.ui.model;

/**
 * The app's about details from the server, kept in ApiConstants.details.
 */
public class AppDetails {

    private final String appName, logoUrl, description, appVersion, company, contact, email, site, website, footerText;

    /**
     * The argument order must match the call in LoadSongsTask; every parameter is a String, so
     * swapping two still compiles and mislabels the fields.
     */
    public AppDetails(String appName, String logoUrl, String description, String appVersion, String company,
                      String contact, String email, String site, String website, String footerText) {
        this.appName = appName;
        this.logoUrl = logoUrl;
        this.description = description;
        this.appVersion = appVersion;
        this.company = company;
        this.contact = contact;
        this.email = email;
        this.site = site;
        this.website = website;
        this.footerText = footerText;
    }

    public String getAppName() {
        return appName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCompany() {
        return company;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getSite() {
        return site;
    }

    public String getWebsite() {
        return website;
    }

    public String getFooterText() {
        return footerText;
    }
}
