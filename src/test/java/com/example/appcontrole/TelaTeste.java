package com.example.appcontrole;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts screens as the app does and closes them after each test, freeing UDP port 6554. */
@RunWith(RobolectricTestRunner.class)
public abstract class TelaTeste {
    private final List<ActivityController<?>> telas = new ArrayList<>();

    <T extends Activity> T abre(Class<T> tela) {
        return abre(tela, null);
    }

    /**
     * Starts the screen in front of the ones before, which are closed. The clock first moves past
     * the uptime at which onResume posts the first tick, so that it runs at once, as on a device.
     */
    <T extends Activity> T abre(Class<T> tela, Intent intent) {
        fecha();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ActivityController<T> controller = Robolectric.buildActivity(tela, intent).setup();
        telas.add(controller);
        return controller.get();
    }

    @After
    public void fecha() {
        for (ActivityController<?> controller : telas) {
            controller.pause().stop().destroy();
        }
        telas.clear();
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    static void ate(BooleanSupplier condicao) throws InterruptedException {
        long fim = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fim) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** The text of the dialog shown last. */
    static String aviso() {
        TextView mensagem = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return mensagem.getText().toString();
    }

    /** Presses a button of the dialog shown last. */
    static void clica(int botao) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(botao).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Listens where the equipment does, to read what the screens send it. */
    static DatagramSocket escutaComoOEquipamento() throws IOException {
        DatagramSocket socket = new DatagramSocket(5554, InetAddress.getLoopbackAddress());
        socket.setSoTimeout(3000);
        return socket;
    }

    /** The text of the next packet that reaches the socket. */
    static String recebe(DatagramSocket socket) throws IOException {
        byte[] buf = new byte[64];
        DatagramPacket pacote = new DatagramPacket(buf, buf.length);
        socket.receive(pacote);
        return new String(buf, 0, pacote.getLength());
    }

    /** The class of the screen that the activity started next, if any. */
    static String proxima(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static int borda(View botao) {
        return shadowOf((GradientDrawable) botao.getBackground()).getStrokeColor();
    }

    static void toque(View botao, int acao) {
        botao.dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, 0, 0, 0));
    }
}
