/* Stand-in for the platform's application metadata cache (not the real one). This host deploys no app
 * registry, so an application is known by its number alone: the number also serves as its id. */
package kd.bos.entity;

public final class AppMetadataCache {
    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        if (appNumber == null || appNumber.isEmpty()) {
            throw new IllegalArgumentException("No application number given");
        }
        return new AppInfo(appNumber, appNumber);
    }
}
