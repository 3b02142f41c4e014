/*
 * Robolectric tests of the start screen MainActivity. It must be the launcher, ask for permissions
 * through Dexter's screen and ask for location when that is off. operar picks the next screen from
 * the saved model number, the saved network number and the current Wi-Fi network. Preferences are
 * seeded in "prefs" before opening, and every opening first drains the Dexter request it starts.
 */
package com.example.appcontrole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MainActivityTest extends TelaTeste {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsAndShowsItsScreen() throws Exception {
        // The launcher is read from the package manifest rather than assumed, so the test fails if
        // another activity takes that role.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(MainActivity.class, launcher);

        Activity activity = abre(launcher, launch);
        permissoes(activity);

        assertNotNull(activity.findViewById(R.id.bt_ajuste));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pedePermissoesEComLocalizacaoDesligadaPedeParaLigar() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both location providers are off before the screen opens, so it must ask for location to
        // be turned on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = abre(MainActivity.class);

        assertEquals(Set.of(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION), permissoes(main));

        assertEquals("ATENÇÃO\nAtive a localização.", aviso());
        clica(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** The permissions that Dexter's screen, started by MainActivity, asks for; then it closes. */
    private static Set<String> permissoes(Activity main) {
        // Dexter's screen must be the first one MainActivity starts; the assert fails on any
        // other.
        Intent dexter = shadowOf(main).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        // setup runs Dexter's screen far enough for it to issue its permission request, which the
        // shadow records.
        ActivityController<DexterActivity> pedido = Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        String[] pedidas = shadowOf(pedido.get()).getLastRequestedPermission().requestedPermissions;
        // Consuming this intent too keeps the queue clear, so later proxima and
        // getNextStartedActivity calls see only what the test triggers.
        shadowOf(main).getNextStartedActivity(); // the system's permission screen
        pedido.destroy();
        return Set.of(pedidas);
    }

    private MainActivity abreCom(int controle, String rede) {
        // commit writes before returning, so the values are in place when the screen opens.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putInt("controle", controle).putString("rede", rede).commit();
        MainActivity main = abre(MainActivity.class);
        permissoes(main);
        return main;
    }

    @Test
    public void operarSemModeloAbreOSeletorESemRedeAbreAjustes() {
        // Model 0 means none chosen, so operar goes to the picker even though a network number is
        // saved.
        MainActivity main = abreCom(0, "0001");
        main.operar(null);
        assertEquals(ImagemControleActivity.class.getName(), proxima(main));

        // "0000" counts as no network number, so Ajustes opens. The default true given to
        // getBooleanExtra makes the check require an explicit false extra, so the screen opens
        // without the controller-number section.
        main = abreCom(2, "0000");
        main.operar(null);
        Intent ajustes = shadowOf(main).getNextStartedActivity();
        assertEquals(AjustesActivity.class.getName(), ajustes.getComponent().getClassName());
        assertEquals(false, ajustes.getBooleanExtra("ajuste_controle", true));
    }

    @Test
    public void operarForaDoWifiDoEquipamentoMostraAjuda() {
        MainActivity main = abreCom(1, "0042");
        // No Wi-Fi connection is set, so operar stays on this screen and shows help naming the
        // network built from the saved number.
        main.operar(null);
        assertNull(proxima(main));
        assertTrue(aviso().endsWith("\nRede Wifi: MEPEL0042\nSenha: 1234567890"));
    }

    @Test
    public void operarConectadoLembraDosDadosEAbreATelaDoModelo() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is "MEPEL" plus the saved number 0042, so operar treats the device as connected
        // to the equipment's network.
        shadowOf(wifi).setSSID("MEPEL0042");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        List<Class<?>> telas = List.of(OperarActivity.class, Operar2Activity.class, Operar3Activity.class,
                Operar4Activity.class, Operar5Activity.class);
        for (int controle = 1; controle <= 5; controle++) {
            MainActivity main = abreCom(controle, "0042");
            main.operar(null);
            assertEquals("ATENÇÃO\nNão esqueça de desligar os dados móveis!", aviso());
            // The negative button only dismisses. The positive one opens the screen for the model:
            // for example, controle 3 gives index 2, Operar3Activity.
            clica(DialogInterface.BUTTON_NEGATIVE);
            assertNull(proxima(main));

            main.operar(null);
            clica(DialogInterface.BUTTON_POSITIVE);
            assertEquals(telas.get(controle - 1).getName(), proxima(main));
        }
    }

    @Test
    public void ajustesAbremComOuSemONumeroDoControleESairFecha() {
        MainActivity main = abre(MainActivity.class);
        permissoes(main);
        View botao = main.findViewById(R.id.bt_ajuste);

        // A touch held for one second and then released is a long press. It yields an Ajustes
        // intent that shows the controller-number section, while a plain click gives one that
        // hides it.
        toque(botao, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        toque(botao, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper();
        Intent longo = shadowOf(main).getNextStartedActivity();
        // The long press started exactly one screen.
        assertNull(proxima(main));
        Activity ajustes = abre(AjustesActivity.class, longo);
        assertEquals(View.VISIBLE, ajustes.findViewById(R.id.layout_num).getVisibility());

        botao.performClick();
        ajustes = abre(AjustesActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(View.GONE, ajustes.findViewById(R.id.layout_num).getVisibility());

        main.sairmain(null);
        assertTrue(main.isFinishing());
    }
}
