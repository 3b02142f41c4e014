/*
 * Drives a remote board from six hold-to-run buttons plus on and off buttons. Each touch change
 * and each poll tick packs the flag fields into one integer and sends it as "10,10,<bits>,1,C"
 * through a new Client. Replies come from a Server on port 6554 through mainHandler into
 * handleMessage, which resets the missed-tick counter n and hands the text to atualiza to color
 * buttons and show error text. After six ticks without a reply, polling stops and a blocking
 * dialog opens. onResume opens the Server and starts polling; onPause closes it and stops polling.
 */
package com.example.appcontrole;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.nikartm.button.FitButton;

public class Operar4Activity extends AppCompatActivity implements Handler.Callback {
    FitButton btliga, btdesliga, btsobefre, btdescefre, btsoberod, btdescerod, btsobec1, btdescec1;
    TextView txerro;
    AlertDialog dialog;
    FitButton[] buttons;
    Server ser;
    /**
     * Command flags, each 0 or 1, written to bits 0-6 by atualizaString; the handlers clear the
     * opposite flag when setting one, so an up and down pair is never both 1.
     */
    int sobefresa=0;
    int descefresa=0;
    int soberodado=0;
    int descerodado=0;
    int sobec1=0;
    int descec1=0;
    int liga=0;

    /**
     * Poll ticks since the last reply; reset by handleMessage and by the dialog's OK, and compared
     * with 6 by runnable.
     */
    int n;

    /**
     * Hold-to-run: DOWN sets a flag and clears its opposite, UP or CANCEL clears it, and each
     * change is sent at once rather than waiting for the next tick. CANCEL is handled so a gesture
     * taken from the button still clears its flag. Other actions, such as MOVE, return false.
     */
    private View.OnTouchListener pressionado = new View.OnTouchListener(){
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch(v.getId())
            {
                // Clearing descefresa here also cancels a latched lower set by the btdescefre
                // toggle.
                case R.id.btsobefre4:
                    if(event.getAction()==MotionEvent.ACTION_DOWN) {
                        sobefresa=1;
                        descefresa=0;
                        atualizaString();
                        return true;
                    }
                    else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
                        sobefresa=0;
                        atualizaString();
                        return true;
                    }
                    return false;
                case R.id.btsoberod4:
                    if(event.getAction()==MotionEvent.ACTION_DOWN) {
                        soberodado=1;
                        descerodado=0;
                        atualizaString();
                        return true;
                    }
                    else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
                        soberodado=0;
                        atualizaString();
                        return true;
                    }
                    return false;
                case R.id.btdescerod4:
                    if(event.getAction()==MotionEvent.ACTION_DOWN) {
                        descerodado=1;
                        soberodado=0;
                        atualizaString();
                        return true;
                    }
                    else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
                        descerodado=0;
                        atualizaString();
                        return true;
                    }
                    return false;
                case R.id.btsobec14:
                    if(event.getAction()==MotionEvent.ACTION_DOWN) {
                        descec1=0;
                        sobec1=1;
                        atualizaString();
                        return true;
                    }
                    else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
                        sobec1=0;
                        atualizaString();
                        return true;
                    }
                    return false;
                case R.id.btdescec14:
                    if(event.getAction()==MotionEvent.ACTION_DOWN) {
                        descec1=1;
                        sobec1=0;
                        atualizaString();
                        return true;
                    }
                    else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
                        descec1=0;
                        atualizaString();
                        return true;
                    }
                    return false;
            }
            return false ;
        }
    } ;


    /**
     * Both handlers are built during field initialisation on the main thread, so handleMessage and
     * runnable run on the main looper and share n without locking.
     */
    public Handler mainHandler = new Handler(this);
    private Handler handler = new Handler();
    /**
     * Sends the current state every 500 ms. Trace with no replies: ticks raise n from 1 to 6
     * across six sends, and the seventh tick sees 6, shows alerta and does not repost.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(n==6){
                // Drops any other queued copy of the runnable, so nothing polls while the dialog
                // is up.
                handler.removeCallbacks(runnable);
                alerta();
            }
            else {
                n++;
                atualizaString();
                handler.postDelayed(this, 500);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operar4);


        txerro = findViewById(R.id.txerro4);
        btsobefre = findViewById(R.id.btsobefre4);
        btdescefre = findViewById(R.id.btdescefre4);
        btsoberod = findViewById(R.id.btsoberod4);
        btdescerod = findViewById(R.id.btdescerod4);
        btsobec1 = findViewById(R.id.btsobec14);
        btdescec1 = findViewById(R.id.btdescec14);
        btliga = findViewById(R.id.btligamist4);
        btdesliga = findViewById(R.id.btdesligamist4);

        // Order matters: atualiza colors buttons[i] from bit i of the status word, the same
        // positions atualizaString writes for these flags.
        buttons = new FitButton[]{btsobefre,
                btdescefre,
                btsoberod,
                btdescerod,
                btsobec1,
                btdescec1};

        // btdescefre gets no touch listener; it uses the click toggle below instead of
        // hold-to-run.
        btsobefre.setOnTouchListener(pressionado);
        btsoberod.setOnTouchListener(pressionado);
        btdescerod.setOnTouchListener(pressionado);
        btsobec1.setOnTouchListener(pressionado);
        btdescec1.setOnTouchListener(pressionado);


        // These only change the flag. The new value goes out with the next touch send or poll
        // tick.
        btliga.setOnClickListener(v -> liga=1);
        btdesliga.setOnClickListener(v -> liga=0);
        // Latching toggle: each tap flips descefresa and clears sobefresa, and the value holds
        // after release until tapped again or btsobefre is pressed.
        btdescefre.setOnClickListener(v -> {
            if(descefresa==0){
                descefresa=1;
            }
            else{
                descefresa=0;
            }
            sobefresa=0;
        });


    }

    /**
     * Rebuilds the word from zero on every call, so each message carries the full state, not a
     * change. bitWrite returns the new word, hence each reassignment. Example: with only sobefresa
     * and liga at 1, positions 0 and 6 are set.
     */
    public void atualizaString(){
        BitsPacote b = new BitsPacote();
        int bits =0;
        bits = b.bitWrite(bits,0, sobefresa == 1);
        bits = b.bitWrite(bits,1, descefresa == 1);
        bits = b.bitWrite(bits,2, soberodado == 1);
        bits = b.bitWrite(bits,3, descerodado == 1);
        bits = b.bitWrite(bits,4, sobec1 == 1);
        bits = b.bitWrite(bits,5, descec1 == 1);
        bits = b.bitWrite(bits,6, liga == 1);

        String dado = "10,10," + bits + ",1,C";
        new Client(dado).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The cast needs Server to post a String as obj.
        String data= (String) msg.obj;
        // Any reply counts as contact, even one atualiza then rejects.
        n=0;
        System.out.println("\nrecebido: "+data);
        atualiza(data);
        return false;
    }

    /**
     * Throws NumberFormatException on empty or non-numeric text; atualiza catches it.
     */
    int toInt(String x){
        return (Integer.parseInt(x));
    }

    public void trocaCor(FitButton but, int cor){
        but.setBorderColor(cor);
    }

    /**
     * Takes only replies with at least five comma fields whose first two are "20". Field 3 is the
     * status word, field 4 the error code, and field 2 is not read. Example: "20,20,0,x,1" with
     * only bit 0 of x set turns btsobefre green, the other five white, and shows VOLTAGEM BAIXA!.
     */
    public void atualiza(String data)
    {
        String[] separa = data.split(",");
        if (separa.length >= 5 && separa[0].equals("20")&&separa[1].equals("20")) {
            BitsPacote b = new BitsPacote();
            int x;
            int erro;
            try {
                x = toInt(separa[3]);
                erro = toInt(separa[4]);
            } catch (NumberFormatException e) {
                // A bad number drops the whole reply with no UI change.
                return;
            }
            for (int i = 0; i < buttons.length; i++) {
                if (b.getBit(x, i)) {
                    trocaCor(buttons[i], Color.GREEN);
                } else {
                    trocaCor(buttons[i], Color.WHITE);
                }
            }
            // Bit 6 is the on state: on paints btliga green, off paints btdesliga red, the other
            // white.
            if (b.getBit(x, 6)) {
                trocaCor(btliga, Color.GREEN);
                trocaCor(btdesliga, Color.WHITE);
            } else {
                trocaCor(btliga, Color.WHITE);
                trocaCor(btdesliga, Color.RED);
            }
            x = erro;
            // A positive code outside 1-4 shows the view with whatever text it last held; zero or
            // negative hides it.
            if (x>0)
            {
                txerro.setVisibility(View.VISIBLE);
                if (x == 1) {
                    txerro.setText("VOLTAGEM BAIXA!");

                } else if (x == 2) {
                    txerro.setText("VOLTAGEM ALTA!");

                } else if (x == 3) {
                    txerro.setText("ERRO COMUNICAÇÃO[3]!");

                } else if (x == 4) {
                    txerro.setText("CURTO NA PLACA!");

                }
            }
            else{
                txerro.setVisibility(View.INVISIBLE);
            }
        }
        else if (separa[0].equals("999")){
            // Reached when the header check fails; only a first field of "999" changes the UI, any
            // other reply is ignored.
            txerro.setVisibility(View.VISIBLE);
            txerro.setText("ERRO COMUNICAÇÃO[999]!");
        }
    }

    /**
     * Not cancelable, so only OK or FECHAR close it. OK resets n and posts the runnable at uptime
     * 500 ms, which has already passed, so polling resumes at once. FECHAR finishes the activity.
     */
    private void alerta() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ERRO DE CONEXÃO\n\nVerifique o wi-fi e a balança. Pressione ok para continuar.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                (dialog, id) -> {
                    n=0;
                    handler.postAtTime(runnable,500);
                });

        builder.setNegativeButton("FECHAR",  (dialog, id) -> {
            finish();

        });

        dialog = builder.create();
        dialog.show();

        //Get the button from the alertDialog
        final Button btn_p = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton only returns the buttons once show() has run, so the coloring must follow it.
        btn_p.setTextColor(Color.BLACK);


        //Get the button from the alertDialog
        final Button btn_n = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn_n.setTextColor(Color.BLACK);

    }
    @Override
    protected void onResume() {
        // A new Server each time, since onPause closes the old one; a failure to open is only
        // printed.
        try {
            ser = new Server(6554,mainHandler);
            ser.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Polling starts even if the Server failed to open. With no replies, the alert appears
        // after about 3 s. While the alert still shows, its OK starts polling instead.
        if (dialog == null || !dialog.isShowing()) handler.postAtTime(runnable,500);
        super.onResume();
    }
    @Override
    public void onPause() {
        // Closing the Server and removing the runnable stops reply handling and polling while
        // hidden.
        try {
            if (ser != null) {
                ser.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeCallbacks(runnable);
        super.onPause();
    }



    /**
     * The View parameter fits the signature of a layout onClick handler.
     */
    public void sair4(View v){
        finish();
    }
}
