/*
 * Feeds the image slider from a list of SliderItem that only grows: addItem appends and refreshes,
 * getCount reports the list size, and onCreateView inflates item_slider for a position and fills
 * its image and text from that item.
 */
package com.example.appcontrole;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides of the model picker, in the order they are added: each shows its item's image above its
 * description.
 */
public class SliderAdapterExample extends SliderViewAdapter {

    private final Context context;
    private final List<SliderItem> sliderItems = new ArrayList<>();

    public SliderAdapterExample(Context context) {
        this.context = context;
    }

    public void addItem(SliderItem sliderItem) {
        sliderItems.add(sliderItem);
        // Tells the slider that the count changed, so it rebuilds its pages with the new slide.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sliderItems.size();
    }

    @Override
    public View onCreateView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_slider, parent, false);
        // position must be below getCount, or get throws IndexOutOfBoundsException.
        SliderItem sliderItem = sliderItems.get(position);
        ImageView imagem = view.findViewById(R.id.imagem);
        imagem.setImageResource(sliderItem.getImageResource());
        TextView descricao = view.findViewById(R.id.descricao);
        descricao.setText(sliderItem.getDescription());
        return view;
    }
}
