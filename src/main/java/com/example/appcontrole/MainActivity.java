/*
 * Entry screen that checks location and permissions, then routes the operate button to one of five
 * operating activities according to the saved model, after confirming the phone is joined to the
 * equipment's WiFi. The expected network name is marca followed by the saved "rede" digits. Both
 * "rede" and "controle" are read from the "prefs" SharedPreferences, which AjustesActivity and
 * ImagemControleActivity write. The settings button opens AjustesActivity, and a long press asks
 * it to show its extra control-number section.
 */
package com.example.appcontrole;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.nikartm.button.FitButton;
import com.isupatches.wisefy.WiseFy;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Prefix of the expected WiFi name; with rede "0001" the SSID checked is marca followed by
     * "0001".
     */
    public static String marca = "MEPEL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final FitButton bt_ajuste = findViewById(R.id.bt_ajuste);

        bt_ajuste.setOnClickListener(v -> ajustes(false));
        // Returning true consumes the long press, so the short-click action does not also run.
        bt_ajuste.setOnLongClickListener(v -> {
            ajustes(true);
            return true;
        });

        // Both listener callbacks are empty, so the flow continues whether or not the permissions
        // are granted.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            }
        }).check();

        gpsOn();
    }


    /**
     * Builds the expected SSID from the saved rede and asks WiseFy whether the device is connected
     * to it, after a one-second pause on the calling thread.
     */
    boolean isConnected() {
        SharedPreferences sharedPreferences;
        sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String rede = sharedPreferences.getString("rede", "0000");
        String ssid = marca + rede;

        WiseFy wisefy = new WiseFy.Brains(this).getSmarts();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return wisefy.isDeviceConnectedToSSID(ssid);
    }

    void gpsOn() {//Acesso a localização do aparelho é necessário para que possa conectar via WIFI no equipamento
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // The prompt appears only when both the GPS and network providers are off; a provider
        // check that throws counts as off.
        if (!gps_enabled && !network_enabled) {
            alertaLocalizacao();
        }
    }

    public void alertaLocalizacao() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ATENÇÃO\nAtive a localização.");
        builder.setPositiveButton("Ok", (dialogInterface, i) -> {
            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(myIntent);
        });
        builder.setNegativeButton("Cancelar", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final Button okbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okbutton.setTextColor(Color.BLACK);
        final Button negativebutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativebutton.setTextColor(Color.BLACK);
    }

    public void operar(View v) {

        SharedPreferences sharedPreferences;
        sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        int controle = sharedPreferences.getInt("controle", 0);

        // The checks run in order: with no saved model the user picks one first; before Q, mobile
        // data must be off; a rede still at "0000" opens settings; only then is the WiFi
        // connection checked.
        if (controle < 1) {
            startActivity(new Intent(this, ImagemControleActivity.class));
        } else if (is3gOn() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            alerta("Desligue os dados móveis!");

        } else {
            String rede = sharedPreferences.getString("rede", "0000");
            if (rede.equals("0000")) {
                ajustes(false);
            } else {
                if (isConnected()) {
                    // From Q onward mobile data is not blocked above, so a dialog reminds the user
                    // and opens the screen only if CONTINUAR is pressed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        alerta(controle, "Não esqueça de desligar os dados móveis!");
                    } else {
                        //operar

                        switch (controle) {
                            case 1:
                                startActivity(new Intent(MainActivity.this, OperarActivity.class));
                                break;
                            case 2:
                                startActivity(new Intent(MainActivity.this, Operar2Activity.class));
                                break;
                            case 3:
                                startActivity(new Intent(MainActivity.this, Operar3Activity.class));
                                break;
                            case 4:
                                startActivity(new Intent(MainActivity.this, Operar4Activity.class));
                                break;
                            case 5:
                                startActivity(new Intent(MainActivity.this, Operar5Activity.class));
                                break;
                        }
                    }
                } else {
                    alerta("O aparelho não está conectado ao equipamento! Ative a localização, verifique se o Wifi está disponível e se não há outro aparelho conectado ao equipamento.\nRede Wifi: " + marca + rede + "\nSenha: 1234567890");
                }
            }
        }
    }

    /**
     * Returns the connected state of the first network whose type is mobile, or false when the
     * loop finds none.
     */
    boolean is3gOn() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isMobileConn = false;
        for (Network network : connMgr.getAllNetworks()) {
            NetworkInfo networkInfo = connMgr.getNetworkInfo(network);
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                isMobileConn = networkInfo.isConnected();
                break;
            }
        }
        return isMobileConn;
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

    /**
     * Uses the same routing as operar, deferred to the positive button; the lambda captures
     * controle.
     */
    public void alerta(int controle, String string) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ATENÇÃO\n" + string);
        builder.setPositiveButton("CONTINUAR", (dialogInterface, i) -> {
            //operar

            switch (controle) {
                case 1:
                    startActivity(new Intent(MainActivity.this, OperarActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(MainActivity.this, Operar2Activity.class));
                    break;
                case 3:
                    startActivity(new Intent(MainActivity.this, Operar3Activity.class));
                    break;
                case 4:
                    startActivity(new Intent(MainActivity.this, Operar4Activity.class));
                    break;
                case 5:
                    startActivity(new Intent(MainActivity.this, Operar5Activity.class));
                    break;
            }
        });
        builder.setNegativeButton("VOLTAR", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final Button okbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okbutton.setTextColor(Color.BLACK);
        final Button negativebutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativebutton.setTextColor(Color.BLACK);
    }

    /**
     * The flag becomes the "ajuste_controle" extra that AjustesActivity reads to decide whether to
     * show its control-number section.
     */
    public void ajustes(boolean controle) {
        Intent i = new Intent(MainActivity.this, AjustesActivity.class);
        i.putExtra("ajuste_controle", controle);
        startActivity(i);
    }

    public void sairmain(View v) {
        // finishAffinity closes this activity and every activity below it in the same task.
        finishAffinity();
    }

}
