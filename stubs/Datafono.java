/*
 * Stand-in for the card terminal (datafono): a plain program, not the device's firmware, that
 * speaks the framed serial protocol of com.DF.COM.obj.CDataTrans from the terminal's side, on one
 * end of a socat pseudo-terminal pair. It is started for the operation a cashier keys on the
 * terminal and keeps its record in a small file, so that anulacion and ultima work across runs.
 *
 * Uso: java stubs/Datafono.java <puerto> venta|anulacion|ultima
 *          [--titular NOMBRE] [--tarjeta NUMERO] [--emisor NOMBRE] [--registro ARCHIVO]
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

public class Datafono {

    static final char STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15, FS = 0x1C;
    static InputStream entrada;
    static OutputStream salida;

    public static void main(String[] args) throws Exception {
        Map<String, String> opciones = new HashMap<>(Map.of("--titular", "CLIENTE DE PRUEBA", "--tarjeta", "411111XXXXXX1111",
                "--emisor", "VISA", "--registro", new File(System.getProperty("java.io.tmpdir"), "datafono.properties").getPath()));
        for (int i = 2; i + 1 < args.length; i += 2) {
            opciones.put(args[i], args[i + 1]);
        }
        File archivo = new File(opciones.get("--registro"));
        Properties registro = new Properties();
        if (archivo.exists()) {
            try (InputStream in = new FileInputStream(archivo)) { registro.load(in); }
        }
        entrada = new FileInputStream(args[0]);
        salida = new FileOutputStream(args[0]);
        entrada.read(new byte[entrada.available()]); // descarta lo que quedó en la línea
        Thread.sleep(1000);

        if (args[1].equals("ultima")) {
            String ultima = registro.getProperty("ultima");
            if (ultima == null) {
                System.out.println("Datafono: no hay transacciones registradas");
                return;
            }
            enviarHastaACK(ultima);
            System.out.println("Datafono: última transacción enviada");
            return;
        }

        // Trama de apertura (indicador 0, "G7", sin campos); lo que sigue al ACK es el requerimiento
        String pedido = enviarHastaACK(trama("6000000000" + "1" + "0" + "G7" + "00" + "0"));
        if (pedido.isEmpty()) {
            pedido = recibir();
        }
        while (!valida(pedido)) {
            enviar(String.valueOf(NAK));
            pedido = recibir();
        }
        enviar(String.valueOf(ACK));
        Map<String, String> campos = campos(pedido);

        String referencia = "", aprobacion = "", codigo;
        if (args[1].equals("venta")) {
            long suma = 0;
            for (String id : new String[]{"43", "44", "45", "46", "47", "49", "50", "51", "52", "53", "54", "55"}) {
                suma += Long.parseLong(campos.getOrDefault(id, "0"));
            }
            codigo = suma > 0 ? "00" : "13";
            if (suma > 0) {
                referencia = siguiente(registro, "referencia");
                registro.setProperty("venta." + referencia, "aprobada");
            }
        } else {
            referencia = campos.getOrDefault("40", "");
            codigo = "aprobada".equals(registro.getProperty("venta." + referencia)) ? "00" : "82";
            if (codigo.equals("00")) {
                registro.setProperty("venta." + referencia, "anulada");
            }
        }
        if (codigo.equals("00")) {
            aprobacion = siguiente(registro, "aprobacion");
        }

        Date ahora = new Date();
        String[][] datos = {{"70", opciones.get("--titular")}, {"71", aprobacion}, {"72", opciones.get("--emisor")},
                {"73", referencia}, {"74", "01"}, {"75", "BANCO DE PRUEBA"}, {"76", opciones.get("--tarjeta")},
                {"77", "000001"}, {"78", campos.getOrDefault("48", "")}, {"79", "000000000000001"},
                {"80", new SimpleDateFormat("yyMMdd").format(ahora)}, {"81", new SimpleDateFormat("HHmm").format(ahora)},
                {"82", codigo}, {"83", ""}, {"84", "CR"}};
        StringJoiner cuerpo = new StringJoiner(String.valueOf(FS));
        for (String[] d : datos) {
            cuerpo.add(d[0] + largo(d[1].length()) + d[1]);
        }
        String respuesta = trama("6000000000" + "1" + "2" + "20" + "00" + "0" + FS + cuerpo);
        registro.setProperty("ultima", respuesta);
        try (OutputStream out = new FileOutputStream(archivo)) { registro.store(out, "Registro del datafono de prueba"); }

        // Un datafono real tarda segundos en leer la tarjeta y consultar al banco
        Thread.sleep(3000);
        enviarHastaACK(respuesta);
        System.out.println("Datafono: " + args[1] + " " + referencia + " resultado " + codigo + " aprobación " + aprobacion);
    }

    static String siguiente(Properties registro, String clave) {
        int n = Integer.parseInt(registro.getProperty(clave, "0")) + 1;
        registro.setProperty(clave, String.valueOf(n));
        return String.format("%06d", n);
    }

    // STX, longitud, contenido, ETX y LRC (XOR de todo lo que sigue a STX hasta ETX inclusive)
    static String trama(String contenido) {
        String t = STX + largo(contenido.length()) + contenido + ETX;
        return t + lrc(t);
    }

    static char lrc(String t) {
        char lrc = 0;
        for (int i = 1; i < t.length(); i++) {
            lrc ^= t.charAt(i);
        }
        return lrc;
    }

    // 123 se escribe como los caracteres 0x01 y 0x23
    static String largo(int n) {
        return "" + (char) Integer.parseInt(String.valueOf(n / 100), 16) + (char) Integer.parseInt(String.valueOf(n % 100), 16);
    }

    static int largo(char centenas, char decenas) {
        try {
            return Integer.parseInt(Integer.toHexString(centenas)) * 100 + Integer.parseInt(Integer.toHexString(decenas));
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    static boolean valida(String t) {
        int n = t.length();
        return n > 5 && t.charAt(0) == STX && largo(t.charAt(1), t.charAt(2)) + 5 == n
                && t.charAt(n - 2) == ETX && lrc(t.substring(0, n - 1)) == t.charAt(n - 1);
    }

    static Map<String, String> campos(String t) {
        Map<String, String> campos = new HashMap<>();
        for (int i = t.indexOf(FS) + 1; i > 0 && i < t.length() - 2; ) {
            int n = largo(t.charAt(i + 2), t.charAt(i + 3));
            campos.put(t.substring(i, i + 2), t.substring(i + 4, i + 4 + n));
            i += n + 5;
        }
        return campos;
    }

    static void enviar(String datos) throws IOException {
        salida.write(datos.getBytes(StandardCharsets.ISO_8859_1));
        salida.flush();
    }

    // Espera el primer byte y lee hasta que la línea queda 300 ms en silencio
    static String recibir() throws Exception {
        int b = entrada.read();
        if (b < 0) {
            throw new EOFException("Puerto cerrado");
        }
        String datos = String.valueOf((char) b);
        int n;
        do {
            Thread.sleep(300);
            byte[] leidos = new byte[entrada.available()];
            n = entrada.read(leidos);
            datos += new String(leidos, 0, n, StandardCharsets.ISO_8859_1);
        } while (n > 0);
        return datos;
    }

    // Envía la trama (otra vez tras cada NAK) y devuelve lo que llegó después del ACK
    static String enviarHastaACK(String trama) throws Exception {
        String r;
        do {
            enviar(trama);
            r = recibir();
        } while (r.charAt(0) == NAK);
        if (r.charAt(0) != ACK) {
            throw new IOException("Se esperaba ACK y llegó: " + r);
        }
        return r.substring(1);
    }
}
