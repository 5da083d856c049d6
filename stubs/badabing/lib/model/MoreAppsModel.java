// Replacement for badabing.lib's MoreAppsModel: one app of the more-apps list.
package badabing.lib.model;

public class MoreAppsModel {
    private final String packageName;
    private final String title;
    private final String description;

    public MoreAppsModel(String packageName, String title, String description) {
        this.packageName = packageName;
        this.title = title;
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
