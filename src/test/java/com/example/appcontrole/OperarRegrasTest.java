/*
 * Drives the five operating screens in Robolectric and checks each rule by the packets they send.
 * A socket listens on port 5554 before each test, and every state change or resend tick is read
 * back as a packet whose third field is the bit mask. Touches are dispatched as raw MotionEvents,
 * and looper tasks are run by hand to step the resend loop. Replies are fed straight to the
 * screen's Handler.Callback.
 */
package com.example.appcontrole;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.List;

/** The rules of the operating screens, read from the packets they send to port 5554. */
public class OperarRegrasTest extends TelaTeste {
    /**
     * Indexed like ERROS and the button arrays below, so index t names the same screen throughout.
     */
    private static final List<Class<? extends Activity>> TELAS = List.of(OperarActivity.class,
            Operar2Activity.class, Operar3Activity.class, Operar4Activity.class, Operar5Activity.class);
    /**
     * Error text view of each screen in TELAS order; Operar5Activity uses txerro1, like
     * OperarActivity.
     */
    private static final int[] ERROS = {R.id.txerro1, R.id.txerro2, R.id.txerro3, R.id.txerro4, R.id.txerro1};

    private DatagramSocket equipamento;

    @Before
    public void escuta() throws IOException {
        // Bound before any screen opens, so the first tick read in abreTela is not lost.
        equipamento = escutaComoOEquipamento();
    }

    @After
    public void paraDeEscutar() {
        equipamento.close();
    }

    /** The mask of the next packet that the screen sends. */
    private int envio() throws IOException {
        String[] campos = recebe(equipamento).split(",");
        // Every field but the third is fixed, so any other packet shape fails here; for example,
        // "10,10,5,1,C" returns 5.
        assertEquals("10,10,1,C", campos[0] + "," + campos[1] + "," + campos[3] + "," + campos[4]);
        return Integer.parseInt(campos[2]);
    }

    /** Starts the screen and reads its first tick: everything off. */
    private <T extends Activity> T abreTela(Class<T> tela) throws IOException {
        T a = abre(tela);
        // A freshly opened screen sends mask 0 on its first tick, which abre makes run at once.
        assertEquals(0, envio());
        return a;
    }

    private static String texto(TextView tx) {
        return tx.getText().toString();
    }

    @Test
    public void modoTrocaTextosEBitsELimpaComandos() throws IOException {
        OperarActivity a = abreTela(OperarActivity.class);
        // With liga on and sobe held the mask is 0b11, so in the first mode liga gives bit 0 and
        // sobe bit 1.
        a.btliga.performClick();
        toque(a.btsobe, ACTION_DOWN);
        assertEquals(0b11, envio());
        // Switching mode relabels the buttons and clears what was held: the next press of desce
        // sends only bit 8, without liga's bit 0.
        a.btmodo.performClick();
        assertEquals("ABRE\nCOMPORTA", texto(a.txsobe));
        assertEquals("FECHA\nCOMPORTA", texto(a.txdesce));
        assertEquals("LIGA\nEST. ESQ.", texto(a.txavanca));
        assertEquals("DESLIGA\nEST. ESQ.", texto(a.txrecua));
        assertEquals("LIGA\nEST. DIR.", texto(a.txesqfresa));
        assertEquals("DESLIGA\nEST. DIR.", texto(a.txdirfresa));
        toque(a.btdesce, ACTION_DOWN);
        assertEquals(1 << 8, envio());
        a.btmodo.performClick();
        assertEquals("SOBE FRESA", texto(a.txsobe));
        toque(a.btavanca, ACTION_DOWN);
        assertEquals(1 << 3, envio());
    }

    @Test
    public void modo1DoOperar5ComandaComportaEEsteira() throws IOException {
        Operar5Activity a = abreTela(Operar5Activity.class);
        a.btliga.performClick();
        // On Operar5Activity mode 1 hides llfresa and maps sobe, avanca and recua to bits 7, 9 and
        // 10, each set only while touched.
        a.btmodo.performClick();
        assertEquals(View.INVISIBLE, a.llfresa.getVisibility());
        assertEquals("ABRE\nCOMPORTA", texto(a.txsobe));
        assertEquals("FECHA\nCOMPORTA", texto(a.txdesce));
        assertEquals("SOBE ESTEIRA", texto(a.txavanca));
        assertEquals("DESCE ESTEIRA", texto(a.txrecua));
        assertEquals("LIGA\nESTEIRA", texto(a.txesqfresa));
        assertEquals("DESLIGA\nESTEIRA", texto(a.txdirfresa));
        toque(a.btsobe, ACTION_DOWN);
        assertEquals(1 << 7, envio());
        toque(a.btsobe, ACTION_UP);
        assertEquals(0, envio());
        toque(a.btavanca, ACTION_DOWN);
        assertEquals(1 << 9, envio());
        toque(a.btavanca, ACTION_UP);
        assertEquals(0, envio());
        toque(a.btrecua, ACTION_DOWN);
        assertEquals(1 << 10, envio());
        toque(a.btrecua, ACTION_UP);
        assertEquals(0, envio());
        // esqfresa keeps bit 11 after release, and dirfresa clears it instead of adding a bit.
        toque(a.btesqfresa, ACTION_DOWN);
        assertEquals(1 << 11, envio());
        toque(a.btesqfresa, ACTION_UP);
        assertEquals(1 << 11, envio());
        toque(a.btdirfresa, ACTION_DOWN);
        assertEquals(0, envio());
        a.btmodo.performClick();
        assertEquals(View.VISIBLE, a.llfresa.getVisibility());
        assertEquals("AVANÇA FRESA", texto(a.txavanca));
        toque(a.btavanca, ACTION_DOWN);
        assertEquals(1 << 3, envio());
    }

    @Test
    public void ligaFazDescidaTravarEDesligarSolta() throws IOException {
        for (Class<? extends Activity> tela : List.of(OperarActivity.class, Operar5Activity.class)) {
            Activity a = abreTela(tela);
            View liga = a.findViewById(R.id.btliga), desce = a.findViewById(R.id.btdesce);
            // Without liga, desce sends bit 2 only while held. With liga the descent stays at
            // 0b101 after release, a second press drops it to 0b001 and a third sets it again.
            toque(desce, ACTION_DOWN);
            assertEquals(0b100, envio());
            toque(desce, ACTION_UP);
            assertEquals(0, envio());
            liga.performClick();
            toque(desce, ACTION_DOWN);
            assertEquals(0b101, envio());
            toque(desce, ACTION_UP);
            assertEquals(0b101, envio());
            toque(desce, ACTION_DOWN);
            assertEquals(0b001, envio());
            toque(desce, ACTION_DOWN);
            assertEquals(0b101, envio());
            // Turning liga off releases the held descent, so the next packet holds only avanca's
            // bit 3.
            liga.performClick();
            toque(a.findViewById(R.id.btavanca), ACTION_DOWN);
            assertEquals(1 << 3, envio());
        }
    }

    @Test
    public void toqueCanceladoSoltaOBotao() throws IOException {
        int[] botoes = {R.id.btsobe, R.id.btsobefre, R.id.btsobef, R.id.btsobefre4, R.id.btsobe};
        for (int t = 0; t < TELAS.size(); t++) {
            View botao = abreTela(TELAS.get(t)).findViewById(botoes[t]);
            toque(botao, ACTION_DOWN);
            assertNotEquals(0, envio());
            // ACTION_CANCEL must release the button like ACTION_UP, sending mask 0.
            toque(botao, ACTION_CANCEL);
            assertEquals(0, envio());
        }
    }

    @Test
    public void modo1NaoDeixaAvancaEEsqJuntos() throws IOException {
        OperarActivity a = abreTela(OperarActivity.class);
        a.btmodo.performClick();
        // In mode 1 esqfresa keeps bit 10, and avanca is ignored until dirfresa clears it. After
        // that avanca keeps bit 9, and esqfresa is ignored until recua clears that.
        toque(a.btesqfresa, ACTION_DOWN);
        assertEquals(1 << 10, envio());
        toque(a.btesqfresa, ACTION_UP);
        assertEquals(1 << 10, envio());
        toque(a.btavanca, ACTION_DOWN);
        assertEquals(1 << 10, envio());
        toque(a.btdirfresa, ACTION_DOWN);
        assertEquals(0, envio());
        toque(a.btavanca, ACTION_DOWN);
        assertEquals(1 << 9, envio());
        toque(a.btesqfresa, ACTION_DOWN);
        assertEquals(1 << 9, envio());
        toque(a.btrecua, ACTION_DOWN);
        assertEquals(0, envio());
    }

    @Test
    public void descargaLigadaImpedeSubirEDescer() throws IOException {
        Operar3Activity a = abreTela(Operar3Activity.class);
        // While btligades is on, touches of sobe leave the mask at 0b1000; after btdesligades and
        // btligamis the mask reads 0b0110.
        a.btdesce.performClick();
        a.btligades.performClick();
        toque(a.btsobe, ACTION_DOWN);
        assertEquals(0b1000, envio());
        a.btdesce.performClick();
        toque(a.btsobe, ACTION_UP);
        assertEquals(0b1000, envio());
        a.btdesligades.performClick();
        a.btdesce.performClick();
        a.btligamis.performClick();
        toque(a.btsobe, ACTION_UP);
        assertEquals(0b0110, envio());
    }

    @Test
    public void codigosDeErroNasTelas() throws IOException {
        String[] textos = {"VOLTAGEM BAIXA!", "VOLTAGEM ALTA!", "ERRO COMUNICAÇÃO[3]!", "CURTO NA PLACA!"};
        for (int t = 0; t < TELAS.size(); t++) {
            Activity a = abreTela(TELAS.get(t));
            Handler.Callback tela = (Handler.Callback) a;
            TextView txerro = a.findViewById(ERROS[t]);
            for (int erro = 1; erro <= 4; erro++) {
                // Message what 1 carries the reply text; a fifth field from 1 to 4 picks the text
                // at index erro - 1.
                tela.handleMessage(Message.obtain(null, 1, "20,20,1,0," + erro));
                assertEquals(View.VISIBLE, txerro.getVisibility());
                assertEquals(textos[erro - 1], texto(txerro));
            }
            // A fifth field of 0 hides the error.
            tela.handleMessage(Message.obtain(null, 1, "20,20,1,0,0"));
            assertEquals(View.INVISIBLE, txerro.getVisibility());
            // A one-field reply is shown whole inside the brackets: "999" gives ERRO
            // COMUNICAÇÃO[999]!.
            tela.handleMessage(Message.obtain(null, 1, "999"));
            assertEquals(View.VISIBLE, txerro.getVisibility());
            assertEquals("ERRO COMUNICAÇÃO[999]!", texto(txerro));
            // A non-numeric fourth field also leaves the error showing.
            tela.handleMessage(Message.obtain(null, 1, "20,20,1,x,0"));
            assertEquals(View.VISIBLE, txerro.getVisibility());
        }
    }

    @Test
    public void semRespostaPorSeisEnviosAvisaEOkRecomeca() throws IOException {
        for (Class<? extends Activity> tela : TELAS) {
            Activity a = abreTela(tela);
            Dialog antes = ShadowDialog.getLatestDialog();
            // The first tick plus five more make six packets without any reply; the warning
            // appears only on the tick after.
            cincoEnviosMais();
            assertSame(antes, ShadowDialog.getLatestDialog());
            shadowOf(Looper.getMainLooper()).runToNextTask();
            Dialog aviso = ShadowDialog.getLatestDialog();
            assertNotSame(antes, aviso);
            assertTrue(aviso.isShowing());
            assertTrue(aviso().startsWith("ERRO DE CONEXÃO"));

            // OK restarts sending: one packet at once, then five more ticks, and a new dialog
            // holds the next warning.
            clica(DialogInterface.BUTTON_POSITIVE);
            envio();
            cincoEnviosMais();
            shadowOf(Looper.getMainLooper()).runToNextTask();
            assertNotSame(aviso, ShadowDialog.getLatestDialog());
            clica(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(a.isFinishing());
        }
    }

    /** Five more ticks of the resend loop, each sending the state. */
    private void cincoEnviosMais() throws IOException {
        for (int i = 0; i < 5; i++) {
            // runToNextTask runs only the next posted task, so each tick is stepped and read one
            // at a time.
            shadowOf(Looper.getMainLooper()).runToNextTask();
            envio();
        }
    }
}
