/*
 * Stand-in for the equipment, a device that is not rebuilt here. It listens on UDP 5554 on
 * loopback and answers to the sender's host on port 6554, as the app expects:
 *   "10,10,<mask>,1,C" -> "20,20,1,<mask>,<error>"  (applies the commanded state and reports it)
 *   "20,20,<type>,1,C" -> "20,20,<n>,1,C"           (saves an address; n counts from 1)
 * The error code is 0 unless another is given. Start it with
 *   java -cp target/classes equipamento.Equipamento [error code]
 */
package equipamento;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

public class Equipamento extends Thread {
    public static final int PORTA = 5554, PORTA_RESPOSTA = 6554;

    private final DatagramSocket socket;
    private final int erro;
    private int enderecos;

    public Equipamento(int erro) throws SocketException {
        this.erro = erro;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORTA));
    }

    @Override
    public void run() {
        byte[] buf = new byte[64];
        DatagramPacket pacote = new DatagramPacket(buf, buf.length);
        try {
            while (true) {
                socket.receive(pacote);
                String resposta = responde(new String(buf, 0, pacote.getLength(), StandardCharsets.US_ASCII));
                if (resposta != null) {
                    byte[] dados = resposta.getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(dados, dados.length, pacote.getAddress(), PORTA_RESPOSTA));
                }
            }
        } catch (IOException e) {
            // close() ends the loop.
        }
    }

    private String responde(String pedido) {
        String[] campos = pedido.trim().split(",");
        if (campos.length != 5 || !campos[3].equals("1") || !campos[4].equals("C")) {
            return null;
        }
        if (campos[0].equals("10") && campos[1].equals("10")) {
            return "20,20,1," + campos[2] + "," + erro;
        }
        if (campos[0].equals("20") && campos[1].equals("20")) {
            return "20,20," + (++enderecos) + ",1,C";
        }
        return null;
    }

    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws SocketException {
        new Equipamento(args.length > 0 ? Integer.parseInt(args[0]) : 0).run();
    }
}
