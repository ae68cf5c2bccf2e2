package app.promo;

/**
 * One promoted app from the config's APPS array: its name, the link of its logo and the link that
 * opens it.
 */
public class AppItem {
    private String appName;
    private String logoLink;
    private String appLink;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getLogoLink() {
        return logoLink;
    }

    public void setLogoLink(String logoLink) {
        this.logoLink = logoLink;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }
}
