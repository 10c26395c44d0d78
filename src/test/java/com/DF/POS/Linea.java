package com.DF.POS;

import com.DF.COM.obj.DatosEnvio;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Stream;

/**
 * Test helper: a serial line made of a socat pseudo-terminal pair, with the register's end (caja)
 * and the card terminal's end (pos), and the card terminal stand-in of stubs/ on the latter.
 */
class Linea implements AutoCloseable {

    static final char STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15, FS = 0x1C;

    final Path carpeta;
    final String caja;
    final String pos;
    private final List<Process> procesos = new ArrayList<>();

    Linea() throws Exception {
        carpeta = Files.createTempDirectory("linea");
        caja = carpeta.resolve("caja").toString();
        pos = carpeta.resolve("pos").toString();
        iniciar("socat", "pty,raw,echo=0,link=" + caja, "pty,raw,echo=0,link=" + pos);
        // This waits at most 100 × 50 ms = 5 s for socat to create both links. It does not fail if
        // they never appear, so the later opens fail instead.
        for (int i = 0; i < 100 && !(new File(caja).exists() && new File(pos).exists()); i++) {
            Thread.sleep(50);
        }
    }

    /** Starts the stand-in for the operation keyed on the terminal, with its record in this line's folder. */
    Process datafono(String operacion, String... opciones) throws Exception {
        // The path stubs/Datafono.java is relative, so tests must run from the project root.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/Datafono.java",
                pos, operacion, "--registro", carpeta.resolve("registro.properties").toString()));
        cmd.addAll(List.of(opciones));
        return iniciar(cmd.toArray(new String[0]));
    }

    private Process iniciar(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        procesos.add(p);
        return p;
    }

    /** A frame as the terminal sends it: STX, length pair, contents, ETX and the XOR of what follows STX. */
    static String trama(String contenido) {
        // The LRC covers the length pair, the contents and ETX, but not STX.
        String t = STX + largo(contenido.length()) + contenido + ETX;
        char lrc = 0;
        for (int i = 1; i < t.length(); i++) {
            lrc ^= t.charAt(i);
        }
        return t + lrc;
    }

    static String largo(int n) {
        // Each pair of decimal digits is written as the character with that hex value. For
        // example, 123 gives 0x01 0x23 and 180 gives 0x01 0x80. Only lengths below 10000 fit.
        return "" + (char) Integer.parseInt(String.valueOf(n / 100), 16) + (char) Integer.parseInt(String.valueOf(n % 100), 16);
    }

    /** The terminal's reply with card holder, approval number 123456 and result 00. */
    static String respuesta(char indicador, String titular) {
        // Field 70 holds the card holder, 71 the approval number and 82 the result code, separated
        // by FS.
        return trama("60000000001" + indicador + "20000" + FS + "70" + largo(titular.length()) + titular
                + FS + "71" + largo(6) + "123456" + FS + "82" + largo(2) + "00");
    }

    /** A payment whose request frame is 180 characters long: its length pair and LRC are above 127. */
    static DatosEnvio pedidoDe180() {
        DatosEnvio envio = new DatosEnvio();
        envio.setBaseImponible(123456.78);
        envio.setIVA(14814.81);
        envio.setServicio(12345.67);
        envio.setPropina(5000);
        envio.setImpuesto(1234.56);
        envio.setNumTerminal("TERM0001");
        envio.setOtros1(1234.56);
        envio.setOtros2(1234.56);
        envio.setOtros3(1234.56);
        envio.setOtros4(1234.56);
        envio.setAdicional1(1234.56);
        envio.setBase0(1000);
        return envio;
    }

    /** The same frame with its LRC damaged. */
    static String danada(String trama) {
        // Only the low bit of the LRC flips, so the length and ETX checks still pass and only the
        // LRC check fails.
        return trama.substring(0, trama.length() - 1) + (char) (trama.charAt(trama.length() - 1) ^ 1);
    }

    /**
     * Plays the terminal on its end of the line, in a thread of its own, once the library listens
     * (it has a status): what reaches a port before the library opens it is dropped.
     */
    <T> FutureTask<T> comoTerminal(POS caja, Callable<T> pasos) {
        FutureTask<T> tarea = new FutureTask<>(() -> {
            while (caja.getStatus() == null) {
                Thread.sleep(10);
            }
            return pasos.call();
        });
        new Thread(tarea).start();
        return tarea;
    }

    void escribir(String datos) throws IOException {
        // ISO-8859-1 maps each char 0–255 to one byte, so length pairs and LRCs above 127 reach
        // the line unchanged. Each call opens and closes the terminal's end of the line.
        try (FileOutputStream salida = new FileOutputStream(pos)) {
            salida.write(datos.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    char leer() throws IOException {
        try (FileInputStream entrada = new FileInputStream(pos)) {
            // This blocks until one byte arrives; at end of stream read gives -1, which becomes
            // the char 0xFFFF.
            return (char) entrada.read();
        }
    }

    @Override
    public void close() {
        // Processes are killed and waited for before the folder is deleted, so socat's links and
        // the record file are no longer in use.
        procesos.forEach(p -> p.destroyForcibly().onExit().join());
        try (Stream<Path> archivos = Files.walk(carpeta)) {
            // Reverse order removes the files before the folder that holds them.
            archivos.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ex) {
            // la carpeta temporal queda
        }
    }
}
