/*
 * Drives a remote control screen with eight hold-to-run buttons. Touch and click handlers set one
 * on/off flag per button, and atualizaString packs the flags into an integer that a new Client
 * sends as comma-separated text. A repeating runnable resends that command every 500 ms. Server is
 * given mainHandler, so replies arrive in handleMessage, which resets n and lets atualiza recolor
 * the buttons and show error text. When six sends in a row get no reply, the loop stops and a
 * dialog offers retry or close. onResume starts the server and the loop, and onPause stops both.
 */
package com.example.appcontrole;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.nikartm.button.FitButton;

public class Operar2Activity extends AppCompatActivity implements Handler.Callback {

    /**
     * Each movement flag is 0 or 1 and feeds one position of the command. n counts sends since the
     * last reply and triggers the connection alert.
     */
    int n, sobefresa, descefresa, soberodado, descerodado, sobec1, descec1, sobec2, descec2;
    FitButton btsobefre, btdescefre, btsoberod, btdescerod, btsobec1, btdescec1, btsobec2, btdescec2;
    Server ser;
    /**
     * Order matters: index i here pairs with position i written in atualizaString and read back in
     * atualiza. Reordering either side breaks the mapping from reply to button color.
     */
    FitButton[] buttons;
    TextView txerro;
    AlertDialog dialog;

    //MENSAGENS E HANDLES

    public Handler mainHandler = new Handler(this);
    /**
     * Runs the resend loop on the thread that created the activity. onPause removes its callbacks
     * so no command goes out while paused.
     */
    private Handler handler = new Handler();
    /**
     * Each run sends the current flags and reposts itself 500 ms later. handleMessage sets n back
     * to 0, so n only reaches 6 after six sends with no reply between them, about three seconds.
     * The next run then opens the alert instead of sending.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (n==6){
                handler.removeCallbacks(runnable);
                alerta();
            }
            else{
                n++;
                atualizaString();
                handler.postDelayed(this, 500);
            }
        }
    };

    //PRESSIONADO BUTTON

    private View.OnTouchListener pressionado = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each case handles press and release for one button. Other actions, such as
            // ACTION_MOVE, skip both branches and fall through the following cases, whose checks
            // fail the same way, down to the false return.
            switch(v.getId()){
                case R.id.btsobefre: {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        // A press sets this direction and clears the opposite one, so one send
                        // does not carry both directions. Sending at once starts the motion
                        // without waiting for the next loop tick.
                        sobefresa = 1;
                        descefresa = 0;
                        atualizaString();
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // Release or cancel clears only this flag and sends right away, so the
                        // motion stops when the finger lifts or the gesture is cancelled.
                        sobefresa = 0;
                        atualizaString();
                        return true;
                    }
                }
                case R.id.btsoberod: {
                    if (event.getAction() == MotionEvent.ACTION_DOWN){

                        soberodado = 1;
                        descerodado = 0;
                        atualizaString();
                        return true;
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        soberodado = 0;
                        atualizaString();
                        return true;
                    }
                }
                case R.id.btdescerod: {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        descerodado = 1;
                        soberodado = 0;
                        atualizaString();
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        descerodado = 0;
                        atualizaString();
                        return true;
                    }
                }
                case R.id.btsobec1: {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){

                        descec1 = 0;
                        sobec1 = 1;
                        atualizaString();
                        return true;
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sobec1 = 0;
                        atualizaString();
                        return true;
                    }
                }
                case R.id.btsobec2: {

                    if (event.getAction() == MotionEvent.ACTION_DOWN){

                        descec2 = 0;
                        sobec2 = 1;
                        atualizaString();
                        return true;
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sobec2 = 0;
                        atualizaString();
                        return true;
                    }
                }
                case R.id.btdescec1: {
                    if (event.getAction() == MotionEvent.ACTION_DOWN){

                        descec1 = 1;
                        sobec1 = 0;
                        atualizaString();
                        return true;
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        descec1 = 0;
                        atualizaString();
                        return true;
                    }
                }
                case R.id.btdescec2: {
                    if (event.getAction() == MotionEvent.ACTION_DOWN){

                        descec2 = 1;
                        sobec2 = 0;
                        atualizaString();
                        return true;
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        descec2 = 0;
                        atualizaString();
                        return true;
                    }
                }
                default:
                    break;
            }
            // Returning false for unmatched events lets the button's own touch handling run.
            return false;
        }
    };

    //INICIA BUTTONS E TOUCH LISTENER

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operar2);

        txerro = findViewById(R.id.txerro2);

        btsobefre = findViewById(R.id.btsobefre);
        btdescefre = findViewById(R.id.btdescefre);
        btsoberod = findViewById(R.id.btsoberod);
        btdescerod = findViewById(R.id.btdescerod);
        btsobec1 = findViewById(R.id.btsobec1);
        btdescec1 = findViewById(R.id.btdescec1);
        btsobec2 = findViewById(R.id.btsobec2);
        btdescec2 = findViewById(R.id.btdescec2);

        buttons = new FitButton[] {
                btsobefre,
                btdescefre,
                btsoberod,
                btdescerod,
                btsobec1,
                btdescec1,
                btsobec2,
                btdescec2
        };

        // Seven buttons act only while held. btdescefre is left out and works as a toggle through
        // its click listener.
        btsobefre.setOnTouchListener(pressionado);
        btsoberod.setOnTouchListener(pressionado);
        btdescerod.setOnTouchListener(pressionado);
        btsobec1.setOnTouchListener(pressionado);
        btdescec1.setOnTouchListener(pressionado);
        btsobec2.setOnTouchListener(pressionado);
        btdescec2.setOnTouchListener(pressionado);
        // Each click flips descefresa and clears sobefresa. Nothing is sent here, so the change
        // goes out on the next loop tick, at most 500 ms later while the loop runs.
        btdescefre.setOnClickListener(view -> {

            if(descefresa == 0)
                descefresa = 1;
            else
                descefresa = 0;
            sobefresa = 0;
        });

    }

    //ATUALIZA STRING

    public void atualizaString(){
        // The command fields are, in order, ip, central, the packed flags, a constant 1 and the
        // type letter, giving 10,10,<x>,1,C.
        String ip = "10", central ="10", tipo = "C";
        BitsPacote b = new BitsPacote();
        int x=0;
        // Positions 0 to 7 follow the same button order as the buttons array, which atualiza uses
        // to read the reply.
        x = b.bitWrite(x, 0, sobefresa == 1);
        x = b.bitWrite(x, 1, descefresa == 1);
        x = b.bitWrite(x, 2, soberodado == 1);
        x = b.bitWrite(x, 3, descerodado == 1);
        x = b.bitWrite(x, 4, sobec1 == 1);
        x = b.bitWrite(x, 5, descec1 == 1);
        x = b.bitWrite(x, 6, sobec2 == 1);
        x = b.bitWrite(x, 7, descec2 == 1);

        // A new Client is started for every send, including each loop tick and each press or
        // release.
        new Client(ip + "," + central + "," + x + ","+ 1 + "," + tipo).start();
    }

    //RECEBE STRING

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is expected to hold the reply String. Any reply resets n, even one that atualiza
        // ignores, and so keeps the connection alert away.
        String data = (String) msg.obj;
        n = 0;
        System.out.println("\nrecebido: " + data);
        atualiza(data);

        // Returning false lets the Handler's own handleMessage run as well, and for a plain
        // Handler that does nothing.
        return false;
    }

    //FUNCOES

    int toInt(String x){

        return Integer.parseInt(x);
    }

    public void trocaCor(FitButton but, int cor){
        but.setBorderColor(cor);
    }

    public void atualiza(String data){

        // A null reply is ignored here, but handleMessage has already reset n.
        if (data == null) {
            return;
        }

        String[] separa = data.split(",");

        // Only replies with at least five fields whose first two are 20 update the screen: field 3
        // holds the button state positions and field 4 an error code. Any other reply is dropped
        // unless field 0 is 999.
        if (separa.length > 4 && separa[0].equals("20") && separa[1].equals("20")) {

            BitsPacote b = new BitsPacote();

            int x;
            int erro;
            try {
                // A non-numeric field drops the whole reply and leaves colors and error text
                // unchanged.
                x = toInt(separa[3]);
                erro = toInt(separa[4]);
            } catch (NumberFormatException e) {
                return;
            }

            // Button i turns green when getBit reports position i of the reply set, otherwise
            // white. For example, a reply with position 2 set lights btsoberod.
            for(int i=0;i< buttons.length;i++){
                if(b.getBit(x,i) == true){
                    trocaCor(buttons[i], Color.GREEN);
                }
                else{
                    trocaCor(buttons[i],Color.WHITE);
                }
            }
            x = erro;
            // Codes 1 to 4 pick a message. A code above 4 shows the view with whatever text it
            // last held, and 0 or less hides it.
            if(x > 0){
                txerro.setVisibility(View.VISIBLE);
                if(x == 1){
                    txerro.setText("VOLTAGEM BAIXA!");
                }else if(x == 2){
                    txerro.setText("VOLTAGEM ALTA!");
                }else if(x == 3){
                    txerro.setText("ERRO COMUNICAÇÃO[3]!");
                } else if (x == 4) {
                    txerro.setText("CURTO NA PLACA!");
                }
            }
            else{
                txerro.setVisibility(View.INVISIBLE);
            }
        }
        else if(separa[0].equals("999")){
            // This branch runs only when the one above did not match, so a 999 reply never changes
            // button colors.
            txerro.setVisibility(View.VISIBLE);
            txerro.setText("ERRO COMUNICAÇÃO[999]!");
        }
    }

    private void alerta( ) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ERRO DE CONEXÃO" + "\n\n" + "Verifique o wi-fi e a balança. Pressione ok para continuar." );
        // The dialog cannot be dismissed by back or an outside tap, so the user must pick OK or
        // FECHAR.
        builder.setCancelable(false);
        // OK clears the miss count before restarting the loop, so the alert returns only after six
        // more unanswered sends.
        builder.setPositiveButton("OK", (dialog, id) -> {
            n = 0;
            handler.postAtTime(runnable, 500);

        });
        builder.setNegativeButton("FECHAR", (dialog, id) -> {
            finish();
        });

        // Kept in the field so onResume can tell whether the alert is still open.
        dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only after show, so recoloring has to come last.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);

    }

    //RODA THREAD

    @Override
    protected void onResume() {
        try {
            // A new Server on port 6554 is made on every resume and hands replies to mainHandler.
            // A failure is only printed; with no replies arriving, the loop then ends in the
            // alert.
            ser = new Server(6554 , mainHandler);
            ser.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An uptime of 500 ms is already past, so the first send runs at once. While the
        // connection dialog still shows, its OK starts sending instead.
        if (dialog == null || !dialog.isShowing()) handler.postAtTime(runnable, 500);
        super.onResume();
    }

    //PAUSA THREAD

    @Override
    public void onPause() {
        try {
            // ser is null when no server was ever built.
            if(ser != null) {
                ser.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the loop so no command is sent while the screen is paused.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    //BOTÃO SAIR

    public void sair2(View v){
        finish();
    }
}
