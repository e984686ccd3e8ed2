package ops.hungerbox.com.hungerboxops.model;

/**
 * One entry of the navigation drawer. The setters return this so entries can be built in a chain.
 */
public class NavigationItem {
    int id;
    String text;

    public NavigationItem setId(int id) {
        this.id = id;
        return this;
    }

    public String getText() {
        return text;
    }

    public NavigationItem setText(String text) {
        this.text = text;
        return this;
    }
}
