/*
 * Robolectric tests of AjustesActivity covering five things: the first-visit warning, saving the
 * network number into the "prefs" preferences, the help text, the move to the model picker, and
 * the address request sent over UDP. That request is read either by a running Equipamento or by a
 * socket listening where it does. Each test opens screens through TelaTeste.abre, which closes the
 * one before.
 */
package com.example.appcontrole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;

import equipamento.Equipamento;

public class AjustesActivityTest extends TelaTeste {
    /**
     * Read through the application so the test sees the same "prefs" file the screen writes.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("prefs", Context.MODE_PRIVATE);

    /**
     * The extra ajuste_controle set to true is what adds the controller-number section, as the
     * help test checks.
     */
    private AjustesActivity abreComNumeroDoControle() {
        return abre(AjustesActivity.class, new Intent().putExtra("ajuste_controle", true));
    }

    @Test
    public void primeiroAcessoAvisaESalvaANumeroDaRede() {
        AjustesActivity a = abre(AjustesActivity.class);
        assertTrue(aviso().startsWith("ATENÇÃO\nEste deve ser seu primeiro acesso!"));
        assertEquals("0000", a.etrede.getText().toString());

        // A lone space is rejected like an empty field: the error is shown and nothing is stored.
        a.etrede.setText(" ");
        a.salvarede(null);
        assertEquals("Preencha o campo", a.etrede.getError().toString());
        assertFalse(prefs.contains("rede"));

        a.etrede.setText("0042");
        a.salvarede(null);
        assertEquals("0042", prefs.getString("rede", null));
        assertEquals("Nº de rede salvo.", ShadowToast.getTextOfLatestToast());

        // Reopening with a saved number must show no new dialog, so the latest dialog stays the
        // same object.
        Dialog antes = ShadowDialog.getLatestDialog();
        a = abre(AjustesActivity.class);
        assertSame(antes, ShadowDialog.getLatestDialog());
        assertEquals("0042", a.etrede.getText().toString());
    }

    @Test
    public void ajudaFalaDoNumeroDoControleSoQuandoEleAparece() {
        abre(AjustesActivity.class).findViewById(R.id.floatingActionButton).performClick();
        assertTrue(aviso().startsWith("Nº DA REDE WIFI"));
        assertFalse(aviso().contains("AJUSTAR Nº CONTROLE"));

        abreComNumeroDoControle().findViewById(R.id.floatingActionButton).performClick();
        assertTrue(aviso().contains("\n\nAJUSTAR Nº CONTROLE: digite o novo nº controle."));
    }

    @Test
    public void trocarModeloAbreOSeletorESairFecha() {
        AjustesActivity a = abre(AjustesActivity.class);
        a.mudarcontrole(null);
        assertEquals(ImagemControleActivity.class.getName(), proxima(a));
        a.sairajustes(null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void equipamentoConfirmaOEnderecoSalvo() throws Exception {
        Equipamento equipamento = new Equipamento(0);
        equipamento.start();
        try {
            abreComNumeroDoControle().enviaendereco(null);
            // ate polls the main looper for up to five seconds because the reply toast comes from
            // another thread.
            ate(() -> "Endereço nº 1 salvo.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            equipamento.close();
        }
    }

    @Test
    public void oPedidoDeEnderecoLevaOTipoMarcado() throws Exception {
        try (DatagramSocket equipamento = escutaComoOEquipamento()) {
            AjustesActivity a = abreComNumeroDoControle();
            a.r1.setChecked(true);
            a.enviaendereco(null);
            // Only the third field follows the checked radio button: 1 for r1, 2 for r2.
            assertEquals("20,20,1,1,C", recebe(equipamento));
            a.r2.setChecked(true);
            a.enviaendereco(null);
            assertEquals("20,20,2,1,C", recebe(equipamento));
        }
    }
}
