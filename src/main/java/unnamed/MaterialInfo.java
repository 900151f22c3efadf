/*
 * Plain data holder; all fields are public and stay 0 or null until set.
 */
package unnamed;

/**
 * An entry of the face-swap material gallery: its group id and its name in the app's languages.
 */
public class MaterialInfo {
    public int groupId;
    public String name;
    public String nameEn;
    public String nameCn;

    public MaterialInfo() {
    }
}
