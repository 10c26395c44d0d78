/*
 * Ejemplo: una caja registradora que usa la librería para cobrar, anular o consultar la última
 * transacción del datafono.
 *
 * Uso: java -cp <jSerialComm.jar>:target/classes example/Caja.java <puerto> pago <base> [iva] [servicio] [propina] [impuesto]
 *      ... example/Caja.java <puerto> anulacion <referencia>
 *      ... example/Caja.java <puerto> ultima
 */
import com.DF.COM.obj.DatosEnvio;
import com.DF.COM.obj.DatosRecepcion;
import com.DF.POS.POS;

/**
 * Command-line register: args[0] is the serial port, args[1] picks the operation, and any word
 * other than pago or anulacion falls through to the last-transaction query.
 */
public class Caja {

    public static void main(String[] args) throws Exception {
        POS pos = new POS(true);
        // Port name, 9600 baud and 8 as in the tests; the final false skips the connection retries
        // that the tests turn on with true.
        pos.ConfigurarConexionPOS(args[0], 9600, 8, false);
        DatosRecepcion rec;
        switch (args[1]) {
            case "pago":
                DatosEnvio envio = new DatosEnvio();
                // Five amounts in fixed order (base, IVA, service, tip, tax); missing arguments
                // stay 0.0, so "pago 10" charges a base of 10 with the rest at zero, and anything
                // past args[6] is ignored.
                double[] montos = new double[5];
                for (int i = 2; i < args.length && i < 7; i++) {
                    montos[i - 2] = Double.parseDouble(args[i]);
                }
                envio.setBaseImponible(montos[0]);
                envio.setIVA(montos[1]);
                envio.setServicio(montos[2]);
                envio.setPropina(montos[3]);
                envio.setImpuesto(montos[4]);
                rec = pos.ProcesarPago(envio);
                break;
            case "anulacion":
                // args[2] is the reference printed by an earlier payment; without it this line
                // throws ArrayIndexOutOfBoundsException.
                rec = pos.AnularPago(args[2]);
                break;
            default:
                rec = pos.ObtenerUltima();
        }
        // Printed even when rec is null, for example after a failed connection, where it reads "No
        // se ha logrado conectar al POS...".
        System.out.println("Estado: " + pos.getStatus());
        // getResult is false for frames that failed the library's checks, so only a well-formed
        // reply's fields are shown.
        if (rec != null && rec.getResult()) {
            System.out.println("Tarjetahabiente: " + rec.getTarjetaHabiente());
            System.out.println("Aprobación: " + rec.getNumeroAprobacion());
            System.out.println("Emisor: " + rec.getNombreEmisor());
            System.out.println("Referencia: " + rec.getReferencia());
            System.out.println("Adquirente: " + rec.getCodigoAdquiriente() + " " + rec.getNombreAdquiriente());
            System.out.println("Tarjeta: " + rec.getNumeroTarjeta());
            System.out.println("Lote: " + rec.getLote());
            System.out.println("Terminal: " + rec.getCodigoTerminal() + " Comercio: " + rec.getCodigoComercio());
            System.out.println("Fecha: " + rec.getFecha() + " Hora: " + rec.getHora());
            System.out.println("Resultado: " + rec.getCodigoResultado() + " - " + rec.getMensajeResultado());
        }
        // Releases the serial port so another program can open it.
        pos.DesconectarPuerto();
    }
}
