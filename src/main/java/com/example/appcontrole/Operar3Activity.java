/*
 * Drives a second remote control screen with four states: up and down movement plus on/off
 * switches for mixing and discharge. The up button acts while held. The other buttons are clicks
 * that only change fields. atualizaString packs the four flags into an integer sent by a new
 * Client, both on each press or release of the up button and from a loop that resends every 500
 * ms. Replies reach handleMessage through Server and mainHandler, reset the miss counter n and
 * recolor the buttons in atualiza. Six unanswered sends stop the loop and open a retry dialog.
 * onResume starts the server and the loop, and onPause stops them.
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

public class Operar3Activity extends AppCompatActivity implements Handler.Callback {

    /**
     * Each flag is 0 or 1. While ligadescarga is set it keeps both movement flags from being set,
     * and n counts sends since the last reply.
     */
    int n, sobefresa, descefresa, ligamistura, ligadescarga;
    FitButton btsobe, btdesce, btligamis, btdesligamis, btligades, btdesligades;
    Server ser;
    TextView txerro;
    AlertDialog dialog;

    //MESAGENS E HANDLES
    public Handler mainHandler = new Handler(this);
    private Handler handler = new Handler();
    /**
     * Each run sends the flags and reposts itself 500 ms later. After six runs with no reply
     * between them, n is 6 and the next run opens the alert instead.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(n == 6){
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

    //BUTTONS

    private View.OnTouchListener pressionado = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
           // Only the up button has this listener. Other actions, such as ACTION_MOVE, reach the
           // false return.
           if(v.getId() == R.id.btsobef){
               if(event.getAction() == MotionEvent.ACTION_DOWN) {
                   // While discharge is on, a press still clears descefresa and sends, but it does
                   // not set sobefresa, so no up command goes out.
                   if(ligadescarga == 0){
                       sobefresa = 1;
                   }
                   descefresa = 0;
                   atualizaString();
                   return true;
               }
               else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                   // Release clears the flag and sends at once, so movement stops when the finger
                   // lifts.
                   sobefresa = 0;
                   atualizaString();
                   return true;
               }
           }
           return false;
        }
    };

    //INICIA BUTTONS E DECLARA FUNCAO DO TOUCHLISTENER

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operar3);

        txerro = findViewById(R.id.txerro3);

        btsobe = findViewById(R.id.btsobef);
        btdesce = findViewById(R.id.btdescef);
        btligamis = findViewById(R.id.btligamis);
        btdesligamis = findViewById(R.id.btdesligamis);
        btligades = findViewById(R.id.btligades);
        btdesligades = findViewById(R.id.btdesligades);

        btsobe.setOnTouchListener(pressionado);
        // A click toggles descefresa only while discharge is off; with discharge on it forces 0.
        // Nothing is sent here, so the next loop tick carries the change.
        btdesce.setOnClickListener(view -> {

            if(descefresa == 0 && ligadescarga == 0){
                descefresa = 1;
            }
           else{
                descefresa = 0;
            }

            sobefresa = 0;
        });
        // Mixing on and off are plain assignments, and the next loop tick sends them.
        btligamis.setOnClickListener(view -> {
            ligamistura = 1;
        });
        btdesligamis.setOnClickListener(view -> {
            ligamistura = 0;
        });
        // Turning discharge on also clears both movement flags, so movement stops with the next
        // send.
        btligades.setOnClickListener(view -> {
            ligadescarga = 1;
            descefresa = 0;
            sobefresa = 0;
        });
        btdesligades.setOnClickListener(view -> {
            ligadescarga = 0;
        });

    }

    //ATUALIZA STRING

    public void atualizaString(){
        String ip = "10", central ="10", tipo = "C";

        BitsPacote b = new BitsPacote();
        int x = 0;

        // Positions 0 to 3 hold up, down, mixing and discharge, and the text sent is
        // 10,10,<x>,1,C.
        x = b.bitWrite(x, 0, sobefresa == 1);
        x = b.bitWrite(x, 1, descefresa == 1);
        x = b.bitWrite(x, 2, ligamistura == 1);
        x = b.bitWrite(x, 3, ligadescarga == 1);

        new Client(ip + "," + central + "," + x + ","+ 1 + "," + tipo).start();
    }

    //RECEBE STRING

    @Override
    public boolean handleMessage(Message msg) {
        String data = (String) msg.obj;
        // Any reply, even one atualiza ignores, resets n and so keeps the alert away.
        n = 0;
        atualiza(data);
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

        if (data == null) {
            return;
        }

        String[] separa = data.split(",");

        // Only replies of five or more fields starting with 20,20 update the screen. A non-numeric
        // field 3 or 4 drops the reply.
        if (separa.length > 4 && separa[0].equals("20") && separa[1].equals("20")) {

            BitsPacote b = new BitsPacote();

            int x;
            int erro;
            try {
                x = toInt(separa[3]);
                erro = toInt(separa[4]);
            } catch (NumberFormatException e) {
                return;
            }

            // Movement positions turn their button green or white. Each switch position colors a
            // pair: set means the on-button is green and the off-button white, clear means the
            // on-button is white and the off-button red.
            if(b.getBit(x,0) == true){
                trocaCor(btsobe, Color.GREEN);
            }
            else{
                trocaCor(btsobe,Color.WHITE);
            }
            if(b.getBit(x,1) == true){
                trocaCor(btdesce, Color.GREEN);
            }
            else{
                trocaCor(btdesce,Color.WHITE);
            }
            if(b.getBit(x,2) == true){
                trocaCor(btligamis, Color.GREEN);
                trocaCor(btdesligamis,Color.WHITE);
            }
            else{
                trocaCor(btligamis,Color.WHITE);
                trocaCor(btdesligamis,Color.RED);
            }
            if(b.getBit(x,3) == true){
                trocaCor(btligades, Color.GREEN);
                trocaCor(btdesligades,Color.WHITE);
            }
            else{
                trocaCor(btligades,Color.WHITE);
                trocaCor(btdesligades,Color.RED);
            }

            x = erro;
            // Codes 1 to 4 set a message. A code above 4 shows the previous text again, and 0 or
            // less hides the view.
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
            // A field 0 of 999 marks a communication error and leaves button colors as they were.
            txerro.setVisibility(View.VISIBLE);
            txerro.setText("ERRO COMUNICAÇÃO[999]!");
        }
    }

    private void alerta( ) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ERRO DE CONEXÃO" + "\n\n" + "Verifique o wi-fi e a balança. Pressione ok para continuar." );
        // Not cancelable, so only OK or FECHAR closes the dialog. OK zeroes n and restarts the
        // loop, and FECHAR closes the screen.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, id) -> {
            n = 0;
            handler.postAtTime(runnable, 500);
        });
        builder.setNegativeButton("FECHAR", (dialog, id) -> {
            finish();
        });

        // Stored so onResume skips starting the loop while this alert is still open.
        dialog = builder.create();
        dialog.show();
        // getButton only returns the buttons after show, so the coloring follows it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);

    }

    //RODA THREAD

    @Override
    protected void onResume() {
        try {
            // Each resume opens a new Server on port 6554 that feeds mainHandler. Errors are
            // printed and the loop still starts.
            ser = new Server(6554 , mainHandler);
            ser.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // While the connection dialog still shows, its OK starts sending instead.
        if (dialog == null || !dialog.isShowing()) handler.postAtTime(runnable, 500);
        super.onResume();
    }

    //PAUSA THREAD

    @Override
    public void onPause() {
        try {
            if(ser != null) {
                ser.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the loop so nothing is sent while paused; onResume starts it again.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    //BOTÃO SAIR

    public void sair3(View v){
        finish();
    }
}
