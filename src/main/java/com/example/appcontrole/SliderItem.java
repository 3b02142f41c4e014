package com.example.appcontrole;

/**
 * One slide of the model picker: the picture of a controller model (a drawable id) and its name.
 */
public class SliderItem {

    private String description;
    private int imageResource;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }
}
