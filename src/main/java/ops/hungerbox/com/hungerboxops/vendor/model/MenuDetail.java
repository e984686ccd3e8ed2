package ops.hungerbox.com.hungerboxops.vendor.model;

import com.google.gson.annotations.SerializedName;

/**
 * One menu item; isVeg is 1 for a veg item and status is true while the item is enabled.
 */
public class MenuDetail {

    @SerializedName("menu_id")
    private int menuId;

    @SerializedName("name")
    private String name;

    @SerializedName("price")
    private int price;

    @SerializedName("is_veg")
    private int isVeg;

    @SerializedName("status")
    private boolean status;

    @SerializedName("category")
    private String category;

    public int getMenuId() {
        return menuId;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getIsVeg() {
        return isVeg;
    }

    public boolean getStatus() {
        return status;
    }

    public String getCategory() {
        return category;
    }
}
