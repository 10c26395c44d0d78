/*
 * Unit tests of the frame codec with no serial line. One builds a 180-character request and
 * matches its length pair and LRC against Linea.trama. The other feeds RecibeTransaccion a good
 * reply, three damaged copies and a reply with the wrong indicator.
 */
package com.DF.POS;

import static org.junit.jupiter.api.Assertions.*;

import com.DF.COM.obj.CDataTrans;
import com.DF.COM.obj.DatosRecepcion;
import com.DF.Log.LogEventos;
import org.junit.jupiter.api.Test;

class CDataTransTest {

    final CDataTrans cdata = new CDataTrans(new LogEventos(false));

    @Test
    void createMessageArmaLongitudYLRCConCaracteresSobre127() {
        String t = cdata.CreateMessage(Linea.pedidoDe180());
        // The 180 characters of contents plus STX, two length characters, ETX and LRC give 185.
        assertEquals(185, t.length());
        assertEquals(Linea.trama(t.substring(3, t.length() - 2)), t);
        // Length and LRC pass; the transport header is the register's (6000018000), not the terminal's
        assertEquals("Error en el TrasportHeader", cdata.CheckMessageHeader(t).getErrorMessage());
    }

    @Test
    void recibeTransaccionLeeLosCamposYRechazaTramasDanadas() {
        String buena = Linea.respuesta('2', "CLIENTE");
        DatosRecepcion rec = cdata.RecibeTransaccion(buena);
        assertTrue(rec.getResult());
        assertEquals("123456", rec.getNumeroAprobacion());
        assertEquals("00", rec.getCodigoResultado());

        int n = buena.length();
        // Each copy breaks one check: the low length character raised by one, ETX replaced by X,
        // or the LRC's low bit flipped.
        String[][] danadas = {
                {buena.substring(0, 2) + (char) (buena.charAt(2) + 1) + buena.substring(3), "Error en la longitud del mensaje"},
                {buena.substring(0, n - 2) + "X" + buena.charAt(n - 1), "Mensaje no finaliza con ETX"},
                {Linea.danada(buena), "Error en LRC, no coincide"}};
        for (String[] d : danadas) {
            assertEquals(d[1], cdata.CheckMessageHeader(d[0]).getErrorMessage());
            assertFalse(cdata.RecibeTransaccion(d[0]).getResult());
        }
        // Indicator '1' still makes a valid frame but is refused as a non-request reply.
        rec = cdata.RecibeTransaccion(Linea.respuesta('1', "CLIENTE"));
        assertFalse(rec.getResult());
        assertEquals("No se recibio el indicador de requerimiento", rec.getErrorMessage());
    }
}
