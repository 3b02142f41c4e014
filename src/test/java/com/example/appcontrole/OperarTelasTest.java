/*
 * Runs each of the five operating screens against an Equipamento that is started before each test
 * and closed after it. A test passes when pressing one button turns its border green from the
 * reply while its neighbour stays white. Replies arrive on another thread, so waits go through
 * TelaTeste.ate.
 */
package com.example.appcontrole;

import static android.view.MotionEvent.ACTION_DOWN;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import equipamento.Equipamento;

/** Each operating screen and the equipment stand-in exchange packets on 127.0.0.1. */
public class OperarTelasTest extends TelaTeste {
    private Equipamento equipamento;

    @Before
    public void ligaEquipamento() throws Exception {
        equipamento = new Equipamento(0);
        equipamento.start();
    }

    @After
    public void desligaEquipamento() {
        equipamento.close();
    }

    /** Presses the button; the equipment's reply lights it and not its neighbour. */
    private static void acende(View botao, View vizinho) throws InterruptedException {
        // A touch down alone is enough; the green border must come from the equipment's reply, so
        // ate polls for up to five seconds.
        toque(botao, ACTION_DOWN);
        ate(() -> borda(botao) == Color.GREEN);
        assertEquals(Color.WHITE, borda(vizinho));
    }

    @Test
    public void operar() throws Exception {
        OperarActivity a = abre(OperarActivity.class);
        ate(() -> a.n == 0);
        acende(a.btsobe, a.btdesce);
    }

    @Test
    public void operar2() throws Exception {
        Operar2Activity a = abre(Operar2Activity.class);
        ate(() -> a.n == 0);
        acende(a.btsoberod, a.btdescerod);
    }

    @Test
    public void operar3() throws Exception {
        Operar3Activity a = abre(Operar3Activity.class);
        ate(() -> a.n == 0);
        acende(a.btsobe, a.btdesce);
    }

    @Test
    public void operar4() throws Exception {
        Operar4Activity a = abre(Operar4Activity.class);
        ate(() -> a.n == 0);
        acende(a.btsobec1, a.btdescec1);
    }

    @Test
    public void operar5() throws Exception {
        Operar5Activity a = abre(Operar5Activity.class);
        ate(() -> a.n == 0);
        // On Operar5Activity the pressed button is desce and the neighbour sobe, the reverse of
        // the other screens.
        acende(a.btdesce, a.btsobe);
    }
}
