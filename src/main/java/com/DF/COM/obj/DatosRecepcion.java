/*
 * Holds the fields of a terminal's reply to a sale, with a maximum length for each field. Each
 * field setter checks the value against that limit. A value that fits is stored as given, with no
 * padding and no format check. A longer value is first written to the LogEventos passed at
 * construction and then rejected with an IndexOutOfBoundsException, which leaves the old value in
 * place. getMensajeResultado turns the stored result code into a Spanish message. _Result and
 * _ErrorMessage are free-form status fields with no checks.
 */
package com.DF.COM.obj;

import com.DF.Enum.ELongCamposResp;
import com.DF.Enum.ETipoEvento;
import com.DF.Log.LogEventos;

/**
 * Información que debe contener una respuesta de un datafono a transaccion de venta
 */
public class DatosRecepcion {

    /**
     * Lists the maximum lengths in the order the private fields are declared below,
     * TarjetaHabiente through Fijo, so index i matches the i-th field. The setters read the same
     * ELongCamposResp values directly rather than this array.
     */
    public static int[] Longitudes = new int[]{
            ELongCamposResp.TarjetaHabiente.longitud(),
            ELongCamposResp.NumeroAprobacion.longitud(),
            ELongCamposResp.NombreEmisor.longitud(),
            ELongCamposResp.Referencia.longitud(),
            ELongCamposResp.CodigoAdquiriente.longitud(),
            ELongCamposResp.NombreAdquiriente.longitud(),
            ELongCamposResp.NumeroTarjeta.longitud(),
            ELongCamposResp.Lote.longitud(),
            ELongCamposResp.CodigoTerminal.longitud(),
            ELongCamposResp.CodigoComercio.longitud(),
            ELongCamposResp.Fecha.longitud(),
            ELongCamposResp.Hora.longitud(),
            ELongCamposResp.CodigoResultado.longitud(),
            ELongCamposResp.P57.longitud(),
            ELongCamposResp.Fijo.longitud()
    };
    /**
     * This field is public, non-static and non-final, so each instance has its own copy that any
     * caller can change.
     */
    public String Campo84Fijo = "CR";


    /**
     * Returns the _Result field declared further down; it stays false until setResult is called.
     */
    public boolean getResult() {
        return _Result;
    }

    public void setResult(boolean result) {
        this._Result = result;
    }


    /**
     * Receives one error entry for each rejected value; both constructors set it before any setter
     * can run.
     */
    private LogEventos _oLog;


    /**
     * All reply fields start null, so the getter of a field that was never set returns null.
     */
    private String _TarjetaHabiente;
    private String _NumeroAprobacion;
    private String _NombreEmisor;
    private String _Referencia;
    private String _CodigoAdquiriente;
    private String _NombreAdquiriente;
    private String _NumeroTarjeta;
    private String _Lote;
    private String _CodigoTerminal;
    private String _CodigoComercio;
    private String _Fecha;
    private String _Hora;
    private String _CodigoResultado;
    private String _P57;
    private String _Fijo;

    private String _ErrorMessage;
    private boolean _Result;

    /**
     * Every setter that rejects a value logs through the object passed here, so a null log would
     * turn a rejection into a NullPointerException.
     */
    public DatosRecepcion(LogEventos Log) {
        _oLog = Log;
    }

    public DatosRecepcion() {
        // Builds a private LogEventos with the argument false, for callers that supply no log.
        _oLog = new LogEventos(false);
    }

    public String getTarjetaHabiente() {
        return _TarjetaHabiente;
    }

    /**
     * The limit is inclusive: with a maximum of 20, a 20-character value is stored and a
     * 21-character value is rejected. A null argument fails at length() with a
     * NullPointerException before anything is logged.
     */
    public void setTarjetaHabiente(String tarjetaHabiente) {
        if (tarjetaHabiente.length() <= ELongCamposResp.TarjetaHabiente.longitud())
            this._TarjetaHabiente = tarjetaHabiente;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de tarjetahabiente fuera de rangos: " + tarjetaHabiente);
            // The exception carries no message, so the rejected value is recorded only in the log
            // entry written just before it.
            throw new IndexOutOfBoundsException();
        }
    }

    public String getNumeroAprobacion() {
        return _NumeroAprobacion;
    }

    public void setNumeroAprobacion(String numAprobacion) {
        if (numAprobacion.length() <= ELongCamposResp.NumeroAprobacion.longitud())
            this._NumeroAprobacion = numAprobacion;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de número de aprobación fuera de rangos: " + numAprobacion);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getNombreEmisor() {
        return _NombreEmisor;
    }

    public void setNombreEmisor(String nombreEmisor) {
        if (nombreEmisor.length() <= ELongCamposResp.NombreEmisor.longitud())
            this._NombreEmisor = nombreEmisor;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de nombre emisor fuera de rangos: " + nombreEmisor);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getReferencia() {
        return _Referencia;
    }

    public void setReferencia(String referencia) {
        if (referencia.length() <= ELongCamposResp.Referencia.longitud())
            this._Referencia = referencia;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de referencia fuera de rangos: " + referencia);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getCodigoAdquiriente() {
        return _CodigoAdquiriente;
    }

    public void setCodigoAdquiriente(String codigoAdquiriente) {
        if (codigoAdquiriente.length() <= ELongCamposResp.CodigoAdquiriente.longitud())
            this._CodigoAdquiriente = codigoAdquiriente;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de código adquiriente fuera de rangos: " + codigoAdquiriente);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getNombreAdquiriente() {
        return _NombreAdquiriente;
    }

    public void setNombreAdquiriente(String nombreAdquiriente) {
        if (nombreAdquiriente.length() <= ELongCamposResp.NombreAdquiriente.longitud())
            this._NombreAdquiriente = nombreAdquiriente;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de nombre de adquirente fuera de rangos: " + nombreAdquiriente);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getNumeroTarjeta() {
        return _NumeroTarjeta;
    }

    public void setNumeroTarjeta(String numeroTarjeta) {
        if (numeroTarjeta.length() <= ELongCamposResp.NumeroTarjeta.longitud())
            this._NumeroTarjeta = numeroTarjeta;
        else {
            // Only the last four characters of the rejected card number go into the log text.
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de número de tarjeta fuera de rangos: " + numeroTarjeta.replaceAll(".(?=.{4})", "*"));
            // The field keeps its previous value, which is null if no earlier call succeeded.
            throw new IndexOutOfBoundsException();
        }
    }

    public String getLote() {
        return _Lote;
    }

    public void setLote(String lote) {
        if (lote.length() <= ELongCamposResp.Lote.longitud())
            this._Lote = lote;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de lote fuera de rangos: " + lote);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getCodigoTerminal() {
        return _CodigoTerminal;
    }

    public void setCodigoTerminal(String codigoTerminal) {
        if (codigoTerminal.length() <= ELongCamposResp.CodigoTerminal.longitud())
            this._CodigoTerminal = codigoTerminal;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de código de terminal fuera de rangos: " + codigoTerminal);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getCodigoComercio() {
        return _CodigoComercio;
    }

    public void setCodigoComercio(String codigoComercio) {
        if (codigoComercio.length() <= ELongCamposResp.CodigoComercio.longitud())
            this._CodigoComercio = codigoComercio;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de código de comercio fuera de rangos: " + codigoComercio);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getFecha() {
        return _Fecha;
    }

    /**
     * Only the length is checked, so any text up to the limit is stored even if it is not a valid
     * date.
     */
    public void setFecha(String fecha) {
        if (fecha.length() <= ELongCamposResp.Fecha.longitud())
            this._Fecha = fecha;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de fecha fuera de rangos: " + fecha);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getHora() {
        return _Hora;
    }

    /**
     * As with the date, any text that fits the length limit is stored as the time.
     */
    public void setHora(String hora) {
        if (hora.length() <= ELongCamposResp.Hora.longitud())
            this._Hora = hora;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de hora fuera de rangos: " + hora);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getCodigoResultado() {
        return _CodigoResultado;
    }

    /**
     * The code is stored as raw text and is only interpreted in getMensajeResultado, so both "5"
     * and "05" later map to code 5.
     */
    public void setCodigoResultado(String codigoResultado) {
        if (codigoResultado.length() <= ELongCamposResp.CodigoResultado.longitud())
            this._CodigoResultado = codigoResultado;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de código de resultado fuera de rangos: " + codigoResultado);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getP57() {
        return _P57;
    }

    public void setP57(String P57) {
        if (P57.length() <= ELongCamposResp.P57.longitud())
            this._P57 = P57;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de campo P57 fuera de rangos: " + P57);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getFijo() {
        return _Fijo;
    }

    /**
     * Same inclusive length rule as the other setters; an empty string passes.
     */
    public void setFijo(String fijo) {
        if (fijo.length() <= ELongCamposResp.Fijo.longitud())
            this._Fijo = fijo;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Datos de campo fijo fuera de rangos: " + fijo);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getErrorMessage() {
        return _ErrorMessage;
    }

    /**
     * Unlike the reply-field setters, this one has no length limit and accepts null.
     */
    public void setErrorMessage(String msj) {
        this._ErrorMessage = msj;
    }

    /**
     * Derives a message from the stored code on each call; nothing is cached. There are three
     * outcomes: a listed code gives its message, a number that is not listed gives "N/A", and text
     * that cannot be parsed gives "ERROR".
     */
    public String getMensajeResultado() {
        String res;
        // The code is parsed as a decimal int; a null or non-numeric code returns "ERROR".
        Integer codigo = null;
        try {
            // Surrounding spaces make parsing fail, so " 00" yields "ERROR". A leading plus is
            // accepted, so "+5" is read as 5 and yields "Transacción Rechazada".
            codigo = Integer.valueOf(_CodigoResultado);
        } catch (NumberFormatException ex) {
        }
        if (codigo != null)
            switch (codigo) {
                // Codes are matched as integers, so "0", "00" and "000" all reach this case.
                case 0:
                    res = "Transacción Aprobada";
                    break;
                case 1:
                    res = "Transacción declinada";
                    break;
                case 2:
                    res = "Consulte a su emisor";
                    break;
                case 3:
                    res = "Establecimiento Inválido";
                    break;
                case 4:
                    res = "Retenga tarjeta y llame";
                    break;
                case 5:
                    res = "Transacción Rechazada";
                    break;
                // Codes 6 through 11 have no case, so for example "07" falls to the default and
                // yields "N/A".
                case 12:
                    res = "Transacción Inválida";
                    break;
                case 13:
                    res = "Monto Inválido";
                    break;
                case 14:
                    res = "Error en número de tarjeta";
                    break;
                // Several codes share one message: 14, 15, 38 and 92 all yield "Error en número de
                // tarjeta". The caller therefore cannot tell from the message alone which code was
                // sent.
                case 15:
                    res = "Error en número de tarjeta";
                    break;
                case 17:
                    res = "Socio cancelado";
                    break;
                case 18:
                    res = "Error en fecha";
                    break;
                case 19:
                    res = "Por favor reintente";
                    break;
                case 25:
                    res = "Transacción incorrecta";
                    break;
                case 30:
                    res = "Error en formato";
                    break;
                case 31:
                    res = "Banco no aceptado";
                    break;
                case 38:
                    res = "Error en número de tarjeta";
                    break;
                case 39:
                    res = "No tarjeta de crédito";
                    break;
                case 41:
                    res = "Retenga tarjeta y llame";
                    break;
                case 43:
                    res = "Retenga tarjeta y llame";
                    break;
                case 51:
                    res = "Cupo no disponible";
                    break;
                case 52:
                    res = "Error en tipo de cuenta";
                    break;
                case 53:
                    res = "Error en tipo de cuenta";
                    break;
                case 54:
                    res = "Tarjeta expirada";
                    break;
                case 55:
                    res = "PIN Incorrecto";
                    break;
                case 56:
                    res = "Retenga tarjeta y llame";
                    break;
                case 57:
                    res = "Transación Inválida";
                    break;
                case 58:
                    res = "Servicio Inválido";
                    break;
                case 61:
                    res = "Monto límite excedido";
                    break;
                case 62:
                    res = "Tarjeta no permitida";
                    break;
                case 65:
                    res = "Límite de transacciones excedido";
                    break;
                case 67:
                    res = "Retenga tarjeta y llame";
                    break;
                case 68:
                    res = "Respuesta tardía";
                    break;
                case 75:
                    res = "Límite de PIN excedido";
                    break;
                case 76:
                    res = "Cuenta inválida";
                    break;
                case 77:
                    res = "Modalidad inválida";
                    break;
                case 78:
                    res = "Tarjeta no procesable";
                    break;
                case 79:
                    res = "Vigencia errada";
                    break;
                case 80:
                    res = "Establecimiento cancelado";
                    break;
                case 81:
                    res = "Número de cuotas errado";
                    break;
                case 82:
                    res = "Autorización no existe";
                    break;
                case 85:
                    res = "Llamar a emisor";
                    break;
                case 87:
                    res = "KR Reintente";
                    break;
                case 88:
                    res = "Favor reintente";
                    break;
                case 89:
                    res = "Terminal inválido";
                    break;
                case 91:
                    res = "Entidad fuera de línea";
                    break;
                case 92:
                    res = "Error en número de tarjeta";
                    break;
                case 93:
                    res = "No disponible";
                    break;
                case 94:
                    res = "No disponible";
                    break;
                case 95:
                    res = "Descuadre presentado";
                    break;
                case 96:
                    res = "Entidad fuera de línea";
                    break;
                case 99:
                    res = "KR Reintente";
                    break;
                // Applies to any number that parses but is not listed, such as 6, 100 or -1; "N/A"
                // keeps this case separate from "ERROR" for text that cannot be parsed.
                default:
                    res = "N/A";
            }
        else
            res = "ERROR";
        return res;
    }
}
