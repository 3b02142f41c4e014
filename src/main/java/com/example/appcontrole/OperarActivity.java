/*
 * Remote-control screen that turns touches on its buttons into state flags. It packs those flags
 * into an integer, which it sends inside a comma-separated command string, and it recolors the
 * buttons from the status the controller sends back. A Server thread started in onResume passes
 * each UDP reply through mainHandler to handleMessage and atualiza on the main thread. Meanwhile a
 * 500 ms runnable resends the current command and counts its ticks in n. A reply resets n, six
 * unanswered ticks raise the connection alert, and onPause closes the socket and stops the loop.
 */
package com.example.appcontrole;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.nikartm.button.FitButton;

/**
 * Implements Handler.Callback so that mainHandler can hand Server's messages to handleMessage on
 * the main thread.
 */
public class OperarActivity extends AppCompatActivity implements Handler.Callback{
    FitButton btsobe, btdesce, btavanca, btrecua, btesqfresa, btdirfresa, btliga, btmodo;
    /**
     * Holds the six direction buttons in the same order as status bits 1 to 6 in modo 0, so
     * atualiza can color buttons[i] from bit i + 1.
     */
    FitButton [] buttons;
    TextView txsobe, txdesce, txavanca, txrecua, txesqfresa, txdirfresa, txliga, txerro;
    /**
     * Counts ticks of the resend loop since the last reply; handleMessage resets it and the
     * runnable raises the alert when it reaches 6.
     */
    int n = 0;
    /**
     * Each flag holds 0 or 1; modo 0 or 1 chooses which labels show and which bits atualizaString
     * packs.
     */
    int sobefresa = 0, descefresa = 0, avancafresa = 0, recuafresa = 0, esqfresa = 0, dirfresa = 0, liga= 0, modo = 0;
    /**
     * Each direction flag is set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, and
     * opposite directions are kept exclusive (sobe/desce, avança/recua, esq/dir). Ids without a
     * case return false, so btliga's click listener still fires.
     */
    private View.OnTouchListener pressionado =(v, event)->{
        // For actions other than down, up or cancel, such as ACTION_MOVE, no branch matches, so
        // each case falls through to the next and ends at return false.
        switch (v.getId()) {
            case R.id.btsobe:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sobefresa = 1;
                    descefresa = 0;
                    atualizaString();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    sobefresa = 0;
                    atualizaString();
                    return true;
                }

            case R.id.btdesce:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sobefresa = 0;
                    // In modo 1, or with liga 0, the press is momentary. In modo 0 with liga 1,
                    // each press toggles the flag and release keeps it: the first press sets it to
                    // 1, release leaves 1, and the second press sets it back to 0.
                    if (modo == 1 || liga == 0) {
                        descefresa = 1;
                    }else{
                        if(descefresa == 0){
                            descefresa = 1;
                        }else {
                            descefresa = 0;
                        }
                    }
                    atualizaString();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (modo == 1 || (modo == 0 && liga == 0)) {
                        descefresa = 0;
                    }
                    atualizaString();
                    return true;
                }

            case R.id.btavanca:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    avancafresa = 1;
                    // In modo 1 avança is refused while esq is on, and the esq case refuses esq
                    // while avança is on, so touches cannot set both.
                    if(esqfresa ==1 && modo == 1){ avancafresa = 0; }
                    recuafresa = 0;
                    atualizaString();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // In modo 1, release leaves avança set, so it stays latched until recua or a
                    // mode change clears it.
                    if(modo==0) {
                        avancafresa = 0;
                        atualizaString();
                    }
                    return true;
                }

            case R.id.btrecua:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // In modo 1 recua never sets its own flag; it only clears avança.
                    if(modo==0){ recuafresa = 1; }
                    avancafresa = 0;
                    atualizaString();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if(modo==0) {
                        recuafresa = 0;
                        atualizaString();
                    }
                    return true;
                }

            case R.id.btesqfresa:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    esqfresa = 1;
                    if(avancafresa ==1 && modo == 1){ esqfresa = 0;}
                    dirfresa = 0;
                    atualizaString();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // In modo 1 esq stays latched on release, though the state is still resent.
                    if(modo==0)esqfresa = 0;
                    atualizaString();
                    return true;
                }

            case R.id.btdirfresa:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // In modo 1 dir never sets its own flag; it only clears esq.
                    if(modo==0)dirfresa = 1;
                    esqfresa = 0;
                    atualizaString();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if(modo==0) {
                        dirfresa = 0;
                        atualizaString();
                    }
                    return true;
                }
        }
        // Unhandled ids, including btliga, and unmatched actions are not consumed.
        return false;
    };
    public Handler mainHandler = new Handler(this);
    Server ser;
    AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operar);
        // Keeps the screen from sleeping while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // permitAll turns off StrictMode's checks on this thread, including detection of network
        // access on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        btsobe = findViewById(R.id.btsobe);
        btdesce = findViewById(R.id.btdesce);
        btavanca = findViewById(R.id.btavanca);
        btrecua = findViewById(R.id.btrecua);
        btesqfresa = findViewById(R.id.btesqfresa);
        btdirfresa = findViewById(R.id.btdirfresa);
        btliga = findViewById(R.id.btliga);
        btmodo = findViewById(R.id.btmodo);
        // btliga and btmodo are left out because atualiza colors btliga on its own and never
        // colors btmodo.
        buttons = new FitButton [] {btsobe, btdesce, btavanca, btrecua, btesqfresa, btdirfresa};

        txsobe = findViewById(R.id.txsobe);
        txdesce = findViewById(R.id.txdesce);
        txavanca = findViewById(R.id.txavanca);
        txrecua = findViewById(R.id.txrecua);
        txesqfresa = findViewById(R.id.txesqfresa);
        txdirfresa = findViewById(R.id.txdirfresa);
        txliga = findViewById(R.id.txliga);
        txerro = findViewById(R.id.txerro1);
        btsobe.setOnTouchListener(pressionado);
        btdesce.setOnTouchListener(pressionado);
        btavanca.setOnTouchListener(pressionado);
        btrecua.setOnTouchListener(pressionado);
        btdirfresa.setOnTouchListener(pressionado);
        btesqfresa.setOnTouchListener(pressionado);
        btliga.setOnTouchListener(pressionado);

        btmodo.setOnClickListener(v->{
            // Switching mode clears liga and every direction flag, so nothing latched in one mode
            // carries into the other; the cleared state goes out on the next resend tick.
            liga =0;
            sobefresa = 0; descefresa = 0; avancafresa = 0; recuafresa = 0; esqfresa = 0; dirfresa = 0;
            if(modo == 0) {
                modo = 1;
                txsobe.setText("ABRE\nCOMPORTA");
                txdesce.setText("FECHA\nCOMPORTA");
                txavanca.setText("LIGA\nEST. ESQ.");
                txrecua.setText("DESLIGA\nEST. ESQ.");
                txdirfresa.setText("DESLIGA\nEST. DIR.");
                txesqfresa.setText("LIGA\nEST. DIR.");
            } else {
                modo = 0;
                txsobe.setText("SOBE FRESA");
                txdesce.setText("DESCE FRESA");
                txavanca.setText("AVANÇA FRESA");
                txrecua.setText("RECUA FRESA");
                txdirfresa.setText("DIR. FRESA");
                txesqfresa.setText("ESQ. FRESA");
            }
        });

        btliga.setOnClickListener(v->{
            // The toggle is not sent here; it goes out with the next atualizaString call, from the
            // resend loop or a touch.
            if(liga == 0 ){
                liga = 1;
            } else {
                liga= 0;
            }
            // Clearing descefresa drops a descent that was latched while liga was 1.
            descefresa = 0;
        });

    }

    // Packs the current command states into a bit mask and sends it to the controller.
    public void atualizaString(){
        BitsPacote b = new BitsPacote();
        int send = 0;
        // In modo 0, bits 0 to 6 carry liga and the six directions; in modo 1, bits 7 to 10 carry
        // sobe, desce, avança and esq, and liga, recua and dir are not sent.
        if(modo == 0) {
            send = b.bitWrite(send, 0, liga == 1);
            send = b.bitWrite(send, 1, sobefresa == 1);
            send = b.bitWrite(send, 2, descefresa == 1);
            send = b.bitWrite(send, 3, avancafresa == 1);
            send = b.bitWrite(send, 4, recuafresa == 1);
            send = b.bitWrite(send, 5, esqfresa == 1);
            send = b.bitWrite(send, 6, dirfresa == 1);
        }else{
            send = b.bitWrite(send, 7, sobefresa == 1);
            send = b.bitWrite(send, 8, descefresa == 1);
            send = b.bitWrite(send, 9, avancafresa == 1);
            send = b.bitWrite(send, 10, esqfresa == 1);
        }
        // Only the third field varies: with send 5 the string is 10,10,5,1,C.
        String str = 10 + "," + 10 + "," + send + "," + 1 + "," + 'C';
        // Each call creates and starts a new Client for this string.
        Client client = new Client(str);
        client. start();

    }
    @Override
    public boolean handleMessage(Message msg) {
        // Any reply, valid or not, resets the watchdog count, because n is cleared before parsing.
        n = 0;
        String str = (String) msg.obj;
        System.out.println("\nrecebido: "+ str);
        atualiza(str);
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    int toInt (String x){
        return Integer.parseInt(x);
    }

    public void trocaCor(FitButton but, int cor){
            but.setBorderColor(cor);
    }

    public void atualiza(String x){
        // A valid reply has 20 in fields 0 and 1, the status mask in field 3 and the error code in
        // field 4; field 2 is not read.
        String[] str =  x.split(",");
        if(str.length >= 5 && str[0].equals("20") && str[1].equals("20")) {
            int y, erro;
            try {
                y = toInt(str[3]);
                erro = toInt(str[4]);
            } catch (NumberFormatException e) {
                // A non-numeric mask or error code drops the whole reply without touching the UI.
                return;
            }
            BitsPacote b = new BitsPacote();
            // Bit 0 mirrors liga: when set the liga button is green with DESLIGA FRESA, and when
            // clear it is red with LIGA FRESA.
            if(b.getBit(y,0)) {
                txliga.setText("DESLIGA FRESA");
                trocaCor(btliga, Color.GREEN);
            }else {
                trocaCor(btliga, Color.RED);
                txliga.setText("LIGA FRESA");
            }
            if(modo == 0) {
                for (int i = 0; i < buttons.length; i++) {
                    // Bit i + 1 drives buttons[i], matching the order in which atualizaString
                    // writes bits 1 to 6.
                    if (b.getBit(y, i + 1)) {
                        trocaCor(buttons[i], Color.GREEN);
                    } else {
                        trocaCor(buttons[i], Color.WHITE);
                    }
                }
            }else {
                // In modo 1, each of bits 7 to 10 drives the button whose flag atualizaString
                // wrote into that bit.
                if (b.getBit(y, 7)) {
                    trocaCor(buttons[0], Color.GREEN);
                }else { trocaCor(buttons[0], Color.WHITE); }

                if (b.getBit(y, 8)) {
                    trocaCor(buttons[1], Color.GREEN);
                }else { trocaCor(buttons[1], Color.WHITE);}

                // Bits 9 and 10 each drive a pair. When the bit is set, the first button is green
                // and its partner white; when clear, the first is white and the partner red.
                if (b.getBit(y, 9)) {
                    trocaCor(buttons[2], Color.GREEN);
                    trocaCor(buttons[3], Color.WHITE);
                }else { trocaCor(buttons[2], Color.WHITE);
                        trocaCor(buttons[3], Color.RED);}

                if (b.getBit(y, 10)) {
                    trocaCor(buttons[4], Color.GREEN);
                    trocaCor(buttons[5], Color.WHITE);
                }else { trocaCor(buttons[4], Color.WHITE);
                    trocaCor(buttons[5], Color.RED);}
            }
            // The error code reuses y. Values 1 to 4 pick a message; a larger value shows txerro
            // with whatever text it last had, and 0 or less hides it.
            y = erro;
            if(y > 0){
                txerro.setVisibility(View.VISIBLE);
                if(y ==1) {
                    txerro.setText("VOLTAGEM BAIXA!");
                } else if (y ==2 ){ txerro.setText("VOLTAGEM ALTA!");
                } else if (y ==3){ txerro.setText("ERRO COMUNICAÇÃO[3]!");
                } else if (y == 4){ txerro.setText("CURTO NA PLACA!");}
            }else {txerro.setVisibility(View.INVISIBLE); }
        }else if (str[0].equals("999")){
            txerro.setVisibility(View.VISIBLE);
            txerro.setText("ERRO COMUNICAÇÃO[999]!");
        }
    }

    private Handler handler = new Handler();
    // Resends the state every 500 ms; after 6 ticks without a reply, shows the connection alert.
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace after a reply: the runs with n from 0 to 5 each resend, and the seventh run
            // finds n at 6 and shows the alert without rescheduling, so the loop stays stopped
            // until OK restarts it.
            if(n == 6){
                handler.removeCallbacks(runnable);
                alerta();
            } else {
                atualizaString();
                handler.postDelayed(this,500);
            }
            n++;
        }
    };

    private void alerta(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ERRO DE CONEXÃO\n\nVerifique o wi-fi e a balança. Pressione ok para continuar.");
        // Because the dialog is not cancelable, the user leaves it only through OK, which restarts
        // the loop, or FECHAR, which finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialogInterface, which) -> {
            n = 0;
            // 500 is an uptimeMillis time already past, so the loop resumes at once with n reset.
            handler.postAtTime(runnable, 500);
        });
        builder.setNegativeButton("FECHAR", (dialogInterface, which) -> finish());
        alert = builder.create();
        alert.show();
        // getButton is called after show, once the dialog's buttons exist.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    @Override
    protected void onResume() {
        try {
            // Each resume opens a new socket on port 6554, which onPause closes. If the port
            // cannot be bound, the error is printed and no replies arrive, so the watchdog raises
            // the alert.
            ser = new Server(6554, mainHandler);
            ser.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 200 is an uptimeMillis time already past, so the loop starts right away. While the
        // connection alert still shows, its OK starts the loop instead.
        if (alert == null || !alert.isShowing()) handler.postAtTime(runnable, 200);
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            if(ser != null) {
                ser.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the loop so nothing is sent while paused; onResume posts it again.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    /**
     * Finishes the activity; the View argument is not used.
     */
    public void sair(View v){ this.finish(); }

}
