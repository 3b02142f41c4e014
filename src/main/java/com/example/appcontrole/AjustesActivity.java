/*
 * Settings screen where the user stores the equipment's WiFi network number and, when opened with
 * the "ajuste_controle" extra, sends a control-number packet to the equipment. The number is kept
 * in the "prefs" SharedPreferences under "rede", and the default "0000" marks a first access.
 * While the screen is resumed, a Server is built on port 6554 with mainHandler, and handleMessage
 * shows a toast for replies starting with "20,20". onResume creates a new Server each time and
 * onPause closes it, so the two calls must stay paired.
 */
package com.example.appcontrole;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AjustesActivity extends AppCompatActivity implements Handler.Callback {

    EditText etendereco, etrede;
    RadioGroup radios;
    RadioButton r1, r2;
    Server ser;
    SharedPreferences sharedPreferences;
    boolean ajusteControle;

    /**
     * The handler is built in the field initializer, so it is bound to the looper of the thread
     * creating the activity (the main thread), and it forwards messages to handleMessage.
     */
    public Handler mainHandler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);
        sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // The extra defaults to false, so a plain start keeps the control-number layout hidden.
        ajusteControle = getIntent().getBooleanExtra("ajuste_controle", false);
        if (ajusteControle) {
            LinearLayout linearLayout = findViewById(R.id.layout_num);
            linearLayout.setVisibility(View.VISIBLE);
        }

        FloatingActionButton fab = findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(v -> alerta());

        etrede = findViewById(R.id.etrede);

        String rede = sharedPreferences.getString("rede", "0000");

        // The default returned when nothing is saved also serves as the first-access marker; once
        // salvarede stores another value, this dialog stops appearing.
        if (rede.equals("0000")) {
            alerta("Este deve ser seu primeiro acesso!\nAltere o número da rede e clique em salvar.\nDepois conecte-se ao Wifi do equipamento usando a senha: 1234567890");
        }
        etrede.setText(rede);

        radios = findViewById(R.id.myRadioGroup);
        r1 = findViewById(R.id.r1);
        r2 = findViewById(R.id.r2);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // msg.obj is cast to String; a reply such as "20,20,3" is split on commas, and its third
        // field is shown as the saved number.
        String data = (String) msg.obj;

        if (data != null) {
            String[] separa = data.split(",");
            if (separa[0].equals("20") && separa[1].equals("20")) {
                Toast.makeText(this, "Endereço nº " + separa[2] + " salvo.", Toast.LENGTH_SHORT).show();
            }
        }
        // Returning false lets the Handler go on to run its own handleMessage as well.
        return false;
    }

    public void alerta() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("AJUDA");

        if (ajusteControle) {
            builder.setMessage("Nº DA REDE WIFI: digite apenas os nº da rede wifi do equipamento. Ex: para MEPEL0001 digite 0001\n\nAJUSTAR Nº CONTROLE: digite o novo nº controle. (para +1 controle na propriedade)\n\nTROCAR MODELO CONTROLE: escolha o modelo de controle que usará para operar o equipamento.");
        } else {
            builder.setMessage("Nº DA REDE WIFI: digite apenas os nº da rede wifi do equipamento. Ex: para MEPEL0001 digite 0001\n\nTROCAR MODELO CONTROLE: escolha o modelo de controle que usará para operar o equipamento.");
        }

        builder.setPositiveButton("FECHAR (X)", (dialogInterface, i) -> {
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        final Button okbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okbutton.setTextColor(Color.BLACK);
    }

    public void salvarede(View view) {
        // Blank or whitespace-only input is rejected, but the untrimmed text is what gets stored.
        if (etrede.getText().toString().trim().length() > 0) {
            String rede = etrede.getText().toString();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("rede", rede);
            // apply updates the in-memory preferences at once, so MainActivity reads the new rede
            // right away, and writes to disk in the background.
            editor.apply();

            Toast.makeText(this, "Nº de rede salvo.", Toast.LENGTH_SHORT).show();
        } else {
            etrede.setError("Preencha o campo");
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

    public void enviaendereco(View view) {
        int buttonID = radios.getCheckedRadioButtonId();
        // With no button checked the id is -1, which also maps to 2; for example, r2 checked gives
        // the packet "20,20,2,1,C".
        int tipoBotao = buttonID == r1.getId() ? 1 : 2;

        String pacote = "20,20," + tipoBotao + ",1,C";
        // Each send runs on a new Client thread, and nothing here waits for it to finish.
        Client client = new Client(pacote);
        client.start();
    }

    public void mudarcontrole(View v) {
        startActivity(new Intent(this, ImagemControleActivity.class));
    }

    public void sairajustes(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        try {
            // If creating or starting the server throws, the exception is only printed and the
            // screen stays open.
            ser = new Server(6554, mainHandler);
            ser.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            // ser is null only when no server has been created yet.
            if (ser != null) {
                ser.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

}
