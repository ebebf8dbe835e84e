/*
 * Holds one catalog app's title, package name and image path, set once by the constructor and only
 * read back through the getters, as the start run's printout does.
 */
package helpers;

/**
 * One app of the catalog that the promotion screen's grid lists.
 */
public class AppItem {

    private String title;
    private String packageName;
    private String imagePath;

    public AppItem(int code, String title, String packageName, String imagePath, String buttonColor) {
        this.title = title;
        this.packageName = packageName;
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImagePath() {
        return imagePath;
    }
}
