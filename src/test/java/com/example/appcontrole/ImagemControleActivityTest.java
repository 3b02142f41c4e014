/*
 * Checks the model picker in four ways. It warns on first open and lists five slides, "Controle 1"
 * to "Controle 5", with drawables controle1 to controle5. Pressing ok saves the shown slide's
 * number, and no warning appears once a model is saved.
 */
package com.example.appcontrole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ImagemControleActivityTest extends TelaTeste {

    @Test
    public void mostraOsCincoModelosEOkSalvaOMostrado() {
        ImagemControleActivity a = abre(ImagemControleActivity.class);
        assertEquals("ATENÇÃO\nSelecione o seu modelo de controle!", aviso());

        SliderView slider = a.findViewById(R.id.imageSlider);
        PagerAdapter slides = slider.getAdapter();
        int[] imagens = {R.drawable.controle1, R.drawable.controle2, R.drawable.controle3,
                R.drawable.controle4, R.drawable.controle5};
        assertEquals(5, slides.getCount());
        for (int i = 0; i < 5; i++) {
            // Each slide is built and torn down one at a time through the pager adapter, as the
            // slider would while paging.
            View slide = (View) slides.instantiateItem(slider, i);
            assertEquals("Controle " + (i + 1), ((TextView) slide.findViewById(R.id.descricao)).getText().toString());
            ImageView imagem = slide.findViewById(R.id.imagem);
            assertEquals(imagens[i], shadowOf(imagem.getDrawable()).getCreatedFromResId());
            slides.destroyItem(slider, i, slide);
        }

        // Index 2 is the third slide, so ok stores 3: the saved number is one above the index.
        slider.setCurrentItem(2);
        a.ok(null);
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getInt("controle", 0));
        assertEquals("Controle 3 selecionado.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // The reopen must not show a new dialog, since a model is now stored.
        Dialog antes = ShadowDialog.getLatestDialog();
        abre(ImagemControleActivity.class);
        assertSame(antes, ShadowDialog.getLatestDialog());
    }
}
