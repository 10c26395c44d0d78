/*
 * Integration tests of POS over a socat pseudo-terminal pair. Each test gets a fresh Linea and a
 * POS connected to its register end. It then either starts the Datafono stub for one operation
 * before calling the library, or scripts the terminal's bytes itself through comoTerminal. The
 * stub keeps its record in the line's new temporary folder, so references and approval numbers
 * restart at 000001 in every test, and a void needs a payment made earlier in the same test. The
 * POS and the line are both disposed after each test, which frees the port and kills the socat and
 * stub processes.
 */
package com.DF.POS;

import static org.junit.jupiter.api.Assertions.*;

import com.DF.COM.obj.DatosEnvio;
import com.DF.COM.obj.DatosRecepcion;
import com.fazecast.jSerialComm.SerialPort;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class POSTest {

    Linea linea;
    POS pos;

    @BeforeEach
    void abrir() throws Exception {
        linea = new Linea();
        conectar(new POS(false), false);
    }

    /**
     * Disposes the previous POS first: while one is connected the port cannot be opened again, as
     * the busy-port test shows.
     */
    void conectar(POS nuevo, boolean buscaPuerto) {
        if (pos != null) {
            pos.dispose();
        }
        pos = nuevo;
        assertTrue(pos.ConfigurarConexionPOS(linea.caja, 9600, 8, buscaPuerto));
    }

    @AfterEach
    void cerrar() {
        pos.dispose();
        linea.close();
    }

    DatosRecepcion pagar(double base, double iva) throws Exception {
        DatosEnvio envio = new DatosEnvio();
        envio.setBaseImponible(base);
        envio.setIVA(iva);
        return pagar(envio);
    }

    DatosRecepcion pagar(DatosEnvio envio) throws Exception {
        // Started before ProcesarPago; the stub drops what is already on its line and waits a
        // second before its opening frame, so the library is listening by then. waitFor then
        // confirms the stub finished and exited.
        Process datafono = linea.datafono("venta");
        DatosRecepcion rec = pos.ProcesarPago(envio);
        assertTrue(datafono.waitFor(10, TimeUnit.SECONDS));
        return rec;
    }

    @Test
    void pagoAprobadoConNumeroDeAprobacion() throws Exception {
        DatosRecepcion rec = pagar(10, 1.2);
        assertEquals("00", rec.getCodigoResultado());
        assertEquals("Transacción Aprobada", rec.getMensajeResultado());
        assertEquals("000001", rec.getReferencia());
        // The stub's default holder and its first approval number appear in the status.
        assertEquals("Su transacción ha sido aprobada!!!\nAprobación: 000001 para CLIENTE DE PRUEBA", pos.getStatus());
        assertFalse(pos.getTransaccionEnCurso());
    }

    @Test
    void pagoSinMontoRechazado() throws Exception {
        // All amounts at zero make the stub's sum 0, so it answers code 13, shown as "Monto
        // Inválido".
        DatosRecepcion rec = pagar(0, 0);
        assertEquals("Monto Inválido", rec.getMensajeResultado());
        assertEquals("Su transacción ha sido rechazada...", pos.getStatus());
    }

    @Test
    void anulacionDeLaReferenciaDelPagoYDeUnaDesconocida() throws Exception {
        String referencia = pagar(10, 1.2).getReferencia();

        Process datafono = linea.datafono("anulacion");
        DatosRecepcion rec = pos.AnularPago(referencia);
        assertTrue(datafono.waitFor(10, TimeUnit.SECONDS));
        assertEquals("00", rec.getCodigoResultado());
        assertEquals(referencia, rec.getReferencia());
        // Approval 000002, because the stub counts approvals across the payment and the void.
        assertEquals("Su transacción ha sido aprobada!!!\nAprobación (anulación): 000002 para CLIENTE DE PRUEBA", pos.getStatus());

        linea.datafono("anulacion");
        // Reference 777 was never recorded, so the stub answers 82; its process is left to
        // close().
        rec = pos.AnularPago("777");
        assertEquals("82", rec.getCodigoResultado());
        assertEquals("Autorización no existe", rec.getMensajeResultado());
        assertEquals("Su transacción ha sido rechazada...", pos.getStatus());
    }

    @Test
    void obtenerUltimaDevuelveLaUltimaTransaccion() throws Exception {
        DatosRecepcion pago = pagar(25.5, 3.06);
        // A reply the terminal sent again after the payment waits on the closed port
        linea.escribir(Linea.respuesta('2', "OTRO"));

        // For ultima the stub only resends its recorded reply. Matching the payment's fields shows
        // that the stale OTRO reply, which carries 123456, was not taken.
        linea.datafono("ultima");
        DatosRecepcion rec = pos.ObtenerUltima();
        assertEquals("Información recuperada!!!", pos.getStatus());
        assertEquals(pago.getNumeroAprobacion(), rec.getNumeroAprobacion());
        assertEquals(pago.getReferencia(), rec.getReferencia());
        assertEquals(pago.getHora(), rec.getHora());
    }

    @Test
    void segundaLlamadaMientrasOtraCorreSeRechazaYLaPrimeraTermina() throws Exception {
        Process datafono = linea.datafono("venta");
        DatosEnvio envio = new DatosEnvio();
        envio.setBaseImponible(10);
        FutureTask<DatosRecepcion> enCurso = new FutureTask<>(() -> pos.ProcesarPago(envio));
        new Thread(enCurso).start();
        // Waits until the first payment is marked in progress, so the three calls below meet the
        // busy check instead of racing it.
        while (!pos.getTransaccionEnCurso()) {
            Thread.sleep(10);
        }
        for (Executable llamada : new Executable[]{() -> pos.ProcesarPago(new DatosEnvio()), () -> pos.AnularPago("1"), pos::ObtenerUltima}) {
            assertEquals("Ya existe una transacción en curso... Por favor espere....", assertThrows(Exception.class, llamada).getMessage());
        }
        // The first payment still completes; 60 seconds covers the stub's one-second and
        // three-second pauses.
        assertEquals("00", enCurso.get(60, TimeUnit.SECONDS).getCodigoResultado());
        assertTrue(datafono.waitFor(10, TimeUnit.SECONDS));
    }

    @Test
    void desconectarPuertoLoCierraYConElPuertoOcupadoNoSePaga() {
        SerialPort puerto = SerialPort.getCommPort(linea.caja);
        // The library holds the port, so a second open fails until DesconectarPuerto.
        assertFalse(puerto.openPort());
        assertTrue(pos.DesconectarPuerto());
        assertTrue(puerto.openPort());
        // With the port held elsewhere, ProcesarPago returns null within 10 seconds instead of
        // waiting.
        assertNull(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> pos.ProcesarPago(new DatosEnvio())));
        assertEquals("No se ha logrado conectar al POS...", pos.getStatus());
        puerto.closePort();
    }

    @Test
    void mensajeDeResultadoConocidoDesconocidoYSinCodigo() {
        // Known code 05 gets its text, unknown 42 gets "N/A", and no code at all gets "ERROR".
        DatosRecepcion rec = new DatosRecepcion();
        rec.setCodigoResultado("05");
        assertEquals("Transacción Rechazada", rec.getMensajeResultado());
        rec.setCodigoResultado("42");
        assertEquals("N/A", rec.getMensajeResultado());
        assertEquals("ERROR", new DatosRecepcion().getMensajeResultado());
    }

    @Test
    void pagoConTramaDe180Caracteres() throws Exception {
        DatosRecepcion rec = pagar(Linea.pedidoDe180());
        assertEquals("00", rec.getCodigoResultado());
        // The stub echoes request field 48 as reply field 78, which is how TERM0001 comes back.
        assertEquals("TERM0001", rec.getCodigoTerminal());
    }

    @Test
    void respuestaEnDosPartesYConCaracteresSobre127SeLeeEntera() throws Exception {
        // Ñ is above 127 in ISO-8859-1. Sending 20 characters, pausing 700 ms, then sending the
        // rest checks that the library joins a frame split across reads.
        String trama = Linea.respuesta('2', "PEÑA");
        FutureTask<Character> terminal = linea.comoTerminal(pos, () -> {
            linea.escribir(trama.substring(0, 20));
            Thread.sleep(700);
            linea.escribir(trama.substring(20));
            return linea.leer();
        });
        DatosRecepcion rec = pos.ObtenerUltima();
        assertEquals(Linea.ACK, terminal.get(60, TimeUnit.SECONDS));
        assertEquals("Información recuperada!!!", pos.getStatus());
        assertEquals("PEÑA", rec.getTarjetaHabiente());
    }

    @Test
    void tramaDanadaYLuegoBuenaCompletaLaUltima() throws Exception {
        String buena = Linea.respuesta('2', "CLIENTE");
        FutureTask<String> terminal = linea.comoTerminal(pos, () -> {
            // The damaged LRC must draw NAK; the good frame sent again must draw ACK.
            linea.escribir(Linea.danada(buena));
            char primera = linea.leer();
            linea.escribir(buena);
            return "" + primera + linea.leer();
        });
        DatosRecepcion rec = pos.ObtenerUltima();
        assertEquals("" + Linea.NAK + Linea.ACK, terminal.get(60, TimeUnit.SECONDS));
        assertEquals("Información recuperada!!!", pos.getStatus());
        assertEquals("123456", rec.getNumeroAprobacion());
    }

    @Test
    void aperturaDanadaYLuegoBuenaCompletaElPago() throws Exception {
        FutureTask<Process> terminal = linea.comoTerminal(pos, () -> {
            // An opening frame with a damaged LRC must draw NAK; the stub then runs the whole
            // sale, starting with a fresh opening frame.
            linea.escribir(Linea.danada(Linea.trama("6000000000" + "1" + "0" + "G7" + "00" + "0")));
            assertEquals(Linea.NAK, linea.leer());
            return linea.datafono("venta");
        });
        DatosEnvio envio = new DatosEnvio();
        envio.setBaseImponible(10);
        DatosRecepcion rec = pos.ProcesarPago(envio);
        assertTrue(terminal.get(60, TimeUnit.SECONDS).waitFor(10, TimeUnit.SECONDS));
        assertEquals("00", rec.getCodigoResultado());
    }

    @Test
    void pagoConNewPOSYConexionConReintentos() throws Exception {
        // With retries on, connecting to an existing port still succeeds, and new POS() leaves the
        // status null before any transaction.
        conectar(new POS(), true);
        assertNull(pos.getStatus());
        assertEquals("00", pagar(10, 1.2).getCodigoResultado());
    }

    @Test
    void conexionAUnPuertoQueNoExisteConYSinReintentos() {
        pos.dispose();
        pos = new POS(false);
        // A missing port fails with and without retries; with retries the status reports the
        // failed connection.
        assertFalse(pos.ConfigurarConexionPOS(linea.carpeta.resolve("noexiste").toString(), 9600, 8, true));
        assertEquals("No se ha logrado conectar al POS...", pos.getStatus());
        assertFalse(new POS(false).ConfigurarConexionPOS(linea.carpeta.resolve("noexiste").toString(), 9600, 8, false));
    }

    @Test
    void logDeUnPagoEnCPLogJuntoALaUltimaEntradaDelClassPath() throws Exception {
        String classPath = System.getProperty("java.class.path");
        // Pointing the last class-path entry into the temporary folder puts CPLog there; restoring
        // it in finally keeps later tests on the real path.
        System.setProperty("java.class.path", "otra.jar" + File.pathSeparator + linea.carpeta.resolve("caja.jar"));
        try {
            conectar(new POS(true), false);
            pagar(10, 1.2);
        } finally {
            System.setProperty("java.class.path", classPath);
        }
        List<String> log = Files.readAllLines(linea.carpeta.resolve("CPLog").resolve("log.txt"), StandardCharsets.ISO_8859_1);
        // Each line is an 8-digit date, underscore, 6-digit time, colon, level, dash and message.
        assertTrue(log.stream().allMatch(l -> l.matches("\\d{8}_\\d{6}:(Informativo|Advertencia|Error) - .*")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith("aprobada satisfactoriamente: 000001")));
    }
}
