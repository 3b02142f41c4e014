/*
 * Lets the user pick one of five control models from an image slider and stores the choice as the
 * 1-based int "controle" in the "prefs" SharedPreferences. MainActivity reads that value to choose
 * the operating screen. onCreate fills the slider and warns when no model has been saved yet; ok
 * saves the current page and closes the screen.
 */
package com.example.appcontrole;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.smarteist.autoimageslider.SliderView;

public class ImagemControleActivity extends AppCompatActivity {

    SliderView sliderView;
    int[] drawables = new int[]{R.drawable.controle1, R.drawable.controle2, R.drawable.controle3, R.drawable.controle4, R.drawable.controle5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagem_controle);

        sliderView = findViewById(R.id.imageSlider);
        SliderAdapterExample adapter = new SliderAdapterExample(this);

        // The loop runs from 1 to 5 so the caption number matches the value that will be stored;
        // drawables is indexed with i - 1.
        for (int i = 1; i <= 5; i++) {
            SliderItem sliderItem = new SliderItem();
            sliderItem.setImageResource(drawables[i - 1]);
            sliderItem.setDescription("Controle " + i);
            adapter.addItem(sliderItem);
        }

        sliderView.setSliderAdapter(adapter);

        int numbControl;
        SharedPreferences sharedPreferences;
        sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // 0 is the default when nothing has been saved, so any value below 1 means no model has
        // been chosen.
        numbControl = sharedPreferences.getInt("controle", 0);
        if (numbControl < 1) {
            alerta("Selecione o seu modelo de controle!");
        }

    }

    public void alerta(String string) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ATENÇÃO\n" + string);
        builder.setPositiveButton("OK", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final Button okbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okbutton.setTextColor(Color.BLACK);
    }

    public void ok(View v) {
        // Page positions start at 0; adding 1 keeps the stored value in the 1 to 5 range that
        // MainActivity's switch handles, e.g. the third image saves 3.
        int selecionado = sliderView.getCurrentPagePosition() + 1;

        SharedPreferences sharedPreferences;
        sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("controle", selecionado);
        editor.apply();

        Toast.makeText(this, "Controle " + selecionado + " selecionado.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
