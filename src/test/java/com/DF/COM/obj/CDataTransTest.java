package com.DF.COM.obj;

import static org.junit.jupiter.api.Assertions.*;

import com.DF.Log.LogEventos;
import org.junit.jupiter.api.Test;

class CDataTransTest {

    static final char STX = 0x02, ETX = 0x03, FS = 0x1C;
    final CDataTrans cdata = new CDataTrans(new LogEventos(false));

    /** A frame as the terminal sends it: STX, length pair, contents, ETX and the XOR of what follows STX. */
    static String trama(String contenido) {
        int n = contenido.length();
        String t = STX + "" + (char) Integer.parseInt(String.valueOf(n / 100), 16)
                + (char) Integer.parseInt(String.valueOf(n % 100), 16) + contenido + ETX;
        char lrc = 0;
        for (int i = 1; i < t.length(); i++) {
            lrc ^= t.charAt(i);
        }
        return t + lrc;
    }

    static String respuesta(char indicador) {
        return trama("60000000001" + indicador + "20000" + FS + "71" + (char) 0 + (char) 6 + "123456" + FS + "82" + (char) 0 + (char) 2 + "00");
    }

    @Test
    void tramaDeCreateMessagePasaLongitudYLRC() {
        DatosEnvio envio = new DatosEnvio();
        envio.setBaseImponible(10);
        envio.setNumTerminal("TERM0001");
        String t = cdata.CreateMessage(envio);
        // Only the transport header differs: the register's is 6000018000, CheckMessageHeader expects the terminal's
        assertEquals("6000018000", t.substring(3, 13));
        assertEquals("Error en el TrasportHeader", cdata.CheckMessageHeader(t).getErrorMessage());
        String comoTerminal = trama("6000000000" + t.substring(13, t.length() - 2));
        assertTrue(cdata.CheckMessageHeader(comoTerminal).getResult());
    }

    @Test
    void recibeTransaccionLeeLosCamposYRechazaTramasDanadas() {
        String buena = respuesta('2');
        DatosRecepcion rec = cdata.RecibeTransaccion(buena);
        assertTrue(rec.getResult());
        assertEquals("123456", rec.getNumeroAprobacion());
        assertEquals("00", rec.getCodigoResultado());

        int n = buena.length();
        String[][] danadas = {
                {buena.substring(0, 2) + (char) (buena.charAt(2) + 1) + buena.substring(3), "Error en la longitud del mensaje"},
                {buena.substring(0, n - 2) + "X" + buena.charAt(n - 1), "Mensaje no finaliza con ETX"},
                {buena.substring(0, n - 1) + (char) (buena.charAt(n - 1) ^ 1), "Error en LRC, no coincide"}};
        for (String[] d : danadas) {
            assertEquals(d[1], cdata.CheckMessageHeader(d[0]).getErrorMessage());
            assertFalse(cdata.RecibeTransaccion(d[0]).getResult());
        }
        rec = cdata.RecibeTransaccion(respuesta('1'));
        assertFalse(rec.getResult());
        assertEquals("No se recibio el indicador de requerimiento", rec.getErrorMessage());
    }
}
