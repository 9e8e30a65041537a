/*
 * Built from a loaded ad model through the base constructor; it exposes the icon and image URLs,
 * and equality and hashing follow the base model.
 */
package com.belbelix.sdk;

public class NativeAssets extends BaseModel {

    public NativeAssets(BaseModel model) {
        super(model);
    }

    public String getIconUrl() {
        // Null when the asset is missing.
        return (icon != null) ? icon.getUrl() : null;
    }

    public String getImageUrl() {
        return (image != null) ? image.getUrl() : null;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
