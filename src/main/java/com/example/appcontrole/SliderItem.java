package com.example.appcontrole;

/**
 * One slide of the model picker: the picture of a controller model (a drawable id) and its name.
 */
public class SliderItem {

    private String description;
    private int imageUrl;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(int imageUrl) {
        this.imageUrl = imageUrl;
    }
}
