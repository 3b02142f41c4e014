/*
 * Runs the same remote board in two modes toggled by btmodo, which relabels the buttons: mode 0
 * shows the FRESA labels and mode 1 the COMPORTA and ESTEIRA labels. Touch handlers set flag
 * fields and call atualizaString, which packs them into positions 0-6 or 7-11 by mode and sends
 * "10,10,<bits>,1,C" through a new Client. A 500 ms poll runnable repeats the send. Replies reach
 * handleMessage through mainHandler from a Server on port 6554; it resets the counter n, and
 * atualiza reads the status word for the current mode. Six ticks without a reply stop polling and
 * open a blocking dialog.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.nikartm.button.FitButton;

public class Operar5Activity extends AppCompatActivity implements Handler.Callback {
    FitButton btliga, btmodo, btsobe, btdesce, btavanca, btrecua, btesqfresa, btdirfresa;
    /**
     * Visible in mode 0, invisible in mode 1.
     */
    LinearLayout llfresa;
    TextView txliga, txsobe, txdesce, txavanca, txrecua, txesqfresa, txdirfresa, txerro;
    FitButton[] buttons;
    Server ser;
    AlertDialog dialog;
    int n=0;
    /**
     * Mode 0 flags for bits 0-6; sobefresa and descefresa are also sent as bits 7 and 8 in mode 1.
     */
    int sobefresa=0;
    int descefresa=0;
    int avancafresa=0;
    int recuafresa=0;
    int esqfresa=0;
    int dirfresa=0;
    int liga=0;


    /**
     * Mode 1 flags. btmodo does not clear them, so a latched ligaest keeps its value across mode
     * switches.
     */
    int sobeest=0;
    int ligaest=0;
    int desceest=0;

    /**
     * 0 or 1; picks both the bit layout sent and how replies are read, so the two must stay in
     * step.
     */
    int modo=0;

    /**
     * No case ends in return or break. An action other than DOWN, UP or CANCEL falls through the
     * later cases, fails the same tests there and ends at return false, so any new case must keep
     * that shape. btliga has no case, so its touches return false and its click listener still
     * fires.
     */
    private View.OnTouchListener pressionado = (v, event) -> {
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
                // In mode 1, or with liga 0, this is hold-to-run. In mode 0 with liga 1, each
                // press toggles and release keeps it. Trace: press sets 1, release keeps 1, next
                // press sets 0.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sobefresa = 0;
                    if(modo==1|| liga==0){
                        descefresa=1;
                    }
                    else{
                        if(descefresa==0){
                            descefresa=1;
                        }
                        else{
                            descefresa=0;
                        }
                    }
                    atualizaString();
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // With modo only 0 or 1, this equals modo==1||liga==0, the same case the press
                    // treats as hold-to-run.
                    if(modo==1||(modo==0&& liga==0)) {
                        descefresa = 0;
                    }
                    atualizaString();
                    return true;
                }
            case R.id.btavanca:
                // Mode 0 sets avancafresa, mode 1 sets sobeest, and the opposite flag of each mode
                // is cleared. Release clears both, whichever mode was active at the press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(modo==0)
                        avancafresa=1;
                    else
                        sobeest=1;
                    desceest=0;
                    recuafresa=0;
                    atualizaString();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    sobeest=0;
                    avancafresa=0;
                    atualizaString();
                    return true;
                }
            case R.id.btrecua:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(modo==0)
                        recuafresa=1;
                    else
                        desceest=1;
                    sobeest=0;
                    avancafresa=0;
                    atualizaString();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    desceest=0;
                    recuafresa=0;
                    atualizaString();
                    return true;
                }
            case R.id.btesqfresa:
                // In mode 1, left and right act as on and off: a press sets or clears ligaest, and
                // release never touches it, so it latches.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(modo==0)
                        esqfresa=1;
                    else
                        ligaest=1;
                    dirfresa=0;
                    atualizaString();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    esqfresa=0;
                    atualizaString();
                    return true;
                }
            case R.id.btdirfresa:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(modo==0)
                        dirfresa=1;
                    else
                        ligaest=0;
                    esqfresa=0;
                    atualizaString();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    dirfresa=0;
                    atualizaString();
                    return true;
                }
        }
        return false;
    };

    public Handler mainHandler = new Handler(this);
    private Handler handler = new Handler();
    /**
     * Here n++ runs after either branch, so sends happen at n 0-5. The seventh tick sees 6 and
     * opens alerta, leaving n at 7 until OK or a reply resets it. handleMessage and this runnable
     * both run on the main looper.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(n==6){
                handler.removeCallbacks(runnable);
                alerta();
            }
            else {
                atualizaString();
                handler.postDelayed(this, 500);
            }
            n++;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operar5);

        // Keeps the display on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Turns off thread-policy checks for the main thread, so disk or network calls made there
        // are neither reported nor rejected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        btsobe = findViewById(R.id.btsobe);
        btdesce = findViewById(R.id.btdesce);
        btavanca  = findViewById(R.id.btavanca);
        btrecua  = findViewById(R.id.btrecua);
        btesqfresa  = findViewById(R.id.btesqfresa);
        btdirfresa = findViewById(R.id.btdirfresa);
        btliga = findViewById(R.id.btliga);
        btmodo = findViewById(R.id.btmodo);

        // Order matters: in mode 0, buttons[i] shows bit i+1; mode 1 uses indices 0 and 1 for bits
        // 7 and 8.
        buttons = new FitButton[]{btsobe,
                btdesce,
                btavanca,
                btrecua,
                btesqfresa,
                btdirfresa};


        txsobe = findViewById(R.id.txsobe);
        txdesce = findViewById(R.id.txdesce);
        txavanca = findViewById(R.id.txavanca);
        txrecua = findViewById(R.id.txrecua);
        txesqfresa = findViewById(R.id.txesqfresa);
        txdirfresa = findViewById(R.id.txdirfresa);
        txliga  = findViewById(R.id.txliga);

        txerro = findViewById(R.id.txerro1);

        llfresa = findViewById(R.id.llfresa);


        btsobe.setOnTouchListener(pressionado);
        btdesce.setOnTouchListener(pressionado);
        btavanca.setOnTouchListener(pressionado);
        btrecua.setOnTouchListener(pressionado);
        btdirfresa.setOnTouchListener(pressionado);
        btesqfresa.setOnTouchListener(pressionado);
        // btliga has no case in pressionado, so returning false lets the click listener below run.
        btliga.setOnTouchListener(pressionado);

        // Switching zeroes liga and every mode 0 flag, so no command carries over under the new
        // labels; sobeest, desceest and ligaest are kept. The change goes out with the next poll
        // tick, not at once.
        btmodo.setOnClickListener(v -> {
            liga=0;
            sobefresa=0;
            descefresa=0;
            avancafresa=0;
            recuafresa=0;
            esqfresa=0;
            dirfresa=0;

            if(modo==0) {
                modo = 1;
                txsobe.setText("ABRE\nCOMPORTA");
                txdesce.setText("FECHA\nCOMPORTA");
                txdirfresa.setText("DESLIGA\nESTEIRA");
                txesqfresa.setText("LIGA\nESTEIRA");
                txavanca.setText("SOBE ESTEIRA");
                txrecua.setText("DESCE ESTEIRA");
                btdirfresa.setIcon(getResources().getDrawable(R.drawable.baseline_power_settings_new_white_48dp));
                btesqfresa.setIcon(getResources().getDrawable(R.drawable.baseline_power_settings_new_white_48dp));
                llfresa.setVisibility(View.INVISIBLE);
            }
            else {
                modo = 0;
                llfresa.setVisibility(View.VISIBLE);
                txsobe.setText("SOBE FRESA");
                txdesce.setText("DESCE FRESA");
                txavanca.setText("AVANÇA FRESA");
                txrecua.setText("RECUA FRESA");
                txdirfresa.setText("DIR. FRESA");
                txesqfresa.setText("ESQ. FRESA");
                btdirfresa.setIcon(getResources().getDrawable(R.drawable.baseline_control_camera_white_48dp));
                btesqfresa.setIcon(getResources().getDrawable(R.drawable.baseline_control_camera_white_48dp));
            }
        });

        // Toggle. It also clears descefresa, so a lower latched by btdesce while on does not carry
        // into the new state.
        btliga.setOnClickListener(v -> {
                if(liga==0){
                    liga=1;
                }
                else{
                    liga=0;
                }
                descefresa=0;

        });


    }

    /**
     * Mode 1 writes only positions 7-11, so bit 0 is never set there. Trace: in mode 1, with
     * ligaest at 1 and btsobe held, positions 7 and 11 are set. bitWrite returns the new word,
     * hence the reassignments.
     */
    public void atualizaString(){
        BitsPacote b = new BitsPacote();
        int bits =0;
        if(modo==0) {
            bits = b.bitWrite(bits, 0, liga == 1);
            bits = b.bitWrite(bits, 1, sobefresa == 1);
            bits = b.bitWrite(bits, 2, descefresa == 1);
            bits = b.bitWrite(bits, 3, avancafresa == 1);
            bits = b.bitWrite(bits, 4, recuafresa == 1);
            bits = b.bitWrite(bits, 5, esqfresa == 1);
            bits = b.bitWrite(bits, 6, (dirfresa == 1));
        }
        else{
            bits = b.bitWrite(bits, 7, sobefresa == 1);
            bits = b.bitWrite(bits, 8, descefresa == 1);
            bits = b.bitWrite(bits, 9, sobeest == 1);
            bits = b.bitWrite(bits, 10, desceest == 1);
            bits = b.bitWrite(bits, 11,(ligaest == 1));

        }
        String dado = "10,10," + bits + ",1,C";
        new Client(dado).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any reply, even one atualiza rejects, restarts the missed-tick count; the cast needs
        // Server to post a String.
        n=0;
        String data= (String) msg.obj;
        System.out.println("\nrecebido: "+data);
        atualiza(data);
        return false;
    }

    int toInt(String x){
        return (Integer.parseInt(x));
    }

    public void trocaCor(FitButton but, int cor){
        but.setBorderColor(cor);
    }

    /**
     * Same header rule: at least five fields, first two "20", field 3 the status word and field 4
     * the error code. Bit 0 is read in both modes. Example: in mode 0 with bits 0 and 2 set,
     * btliga turns green reading DESLIGA FRESA, buttons[1] (btdesce) turns green and the rest
     * white.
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
                // A bad number drops the reply with no UI change.
                return;
            }
            if (b.getBit(x, 0)) {
                txliga.setText("DESLIGA FRESA");
                trocaCor(btliga, Color.GREEN);
            } else {
                trocaCor(btliga, Color.RED);
                txliga.setText("LIGA FRESA");
            }
            // Mode 0: bit 1 maps to btsobe and so on up to bit 6 for btdirfresa.
            if (modo == 0) {
                for (int i = 0; i < buttons.length; i++) {
                    if (b.getBit(x, i + 1)) {
                        trocaCor(buttons[i], Color.GREEN);

                    } else {
                        trocaCor(buttons[i], Color.WHITE);
                    }
                }
            } else {
                // Mode 1 reads bits 7-11 into the same buttons, matching the positions
                // atualizaString writes in that mode.
                if (b.getBit(x, 7)) {
                    trocaCor(buttons[0], Color.GREEN);

                } else {
                    trocaCor(buttons[0], Color.WHITE);
                }
                if (b.getBit(x, 8)) {
                    trocaCor(buttons[1], Color.GREEN);

                } else {
                    trocaCor(buttons[1], Color.WHITE);
                }
                if (b.getBit(x, 9)) {
                    trocaCor(btavanca, Color.GREEN);

                } else {
                    trocaCor(btavanca, Color.WHITE);
                }
                if (b.getBit(x, 10)) {
                    trocaCor(btrecua, Color.GREEN);

                } else {
                    trocaCor(btrecua, Color.WHITE);
                }
                // Bit 11 is ligaest's state: btesqfresa is green when set, and btdirfresa is red
                // when clear.
                if (b.getBit(x, 11)) {
                    trocaCor(btesqfresa, Color.GREEN);
                    trocaCor(btdirfresa, Color.WHITE);

                } else {
                    trocaCor(btesqfresa, Color.WHITE);
                    trocaCor(btdirfresa, Color.RED);

                }
            }
            x = erro;
            // Codes 1-4 pick the message. Other positive codes show the view with its previous
            // text; zero or negative hides it.
            if (x > 0) {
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
            } else {
                txerro.setVisibility(View.INVISIBLE);
            }
        }
        else if (separa[0].equals("999")){
            // Reached when the header check fails; only a first field of "999" is acted on.
            txerro.setVisibility(View.VISIBLE);
            txerro.setText("ERRO COMUNICAÇÃO[999]!");
        }
    }

    /**
     * Not cancelable. OK resets n and posts the runnable at an uptime already passed, so polling
     * resumes at once; FECHAR finishes the activity.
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

        builder.setNegativeButton("FECHAR",  (dialog, id) -> finish());

        dialog = builder.create();
        dialog.show();

        //Get the button from the alertDialog
        final Button btn_p = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The dialog's buttons exist only after show(), so coloring has to come after it.
        btn_p.setTextColor(Color.BLACK);


        //Get the button from the alertDialog
        final Button btn_n = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn_n.setTextColor(Color.BLACK);

    }
    @Override
    protected void onResume() {
        // A new Server on each resume, since onPause closes the old one; a failure is only
        // printed.
        try {
            ser = new Server(6554,mainHandler);
            ser.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uptime 200 ms is already past, so the first tick runs at once. It starts even if the
        // Server failed to open. While the alert still shows, its OK starts polling instead.
        if (dialog == null || !dialog.isShowing()) handler.postAtTime(runnable,200);
        super.onResume();
    }
    @Override
    public void onPause() {
        // Stops reply handling and polling while the activity is hidden.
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
     * The View parameter fits a layout onClick handler.
     */
    public void sair(View v) {
        finish();
    }
}
