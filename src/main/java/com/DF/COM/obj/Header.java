/*
 * Holds and checks the header fields of a terminal message. It has fixed header, version and
 * transaction-code constants, an indicator, a data length, a response code and an LRC character.
 * Only the indicator and the transaction-code setters check their input; a rejected value is
 * logged through the LogEventos given at construction and then rejected with an
 * IndexOutOfBoundsException. The other fields are stored as given, and the LRC is not computed
 * here.
 */
package com.DF.COM.obj;

import com.DF.Enum.EIndicador;
import com.DF.Enum.ETipoEvento;
import com.DF.Log.LogEventos;

public class Header {
    public static final String HeaderPOS = "6000000000";
    public static final String HeaderCaja = "6000018000";
    public static final String Version = "1";
    public static final String IndicadorFijo = "0";
    public static final String CodTransRequerimiento = "G7";
    public static final String CodTransRespuesta = "20";

    private EIndicador _Indicador;
    private String _CodigoTransaccion;
    /**
     * This field is public and has no accessor, so callers read and write the data length directly
     * with no check.
     */
    public int _LongitudDatos;
    private String _CodigoRespuesta;
    private char _LRC;
    private String _ErrorMessage = "";
    private boolean _Result = false;

    private LogEventos _oLog;

    public Header(LogEventos Log) {
        _oLog = Log;
    }

    public EIndicador getIndicador() {
        return _Indicador;
    }

    public void setIndicador(EIndicador indicador) {
        // The indicator is compared by codigo(), so it is accepted only if its code equals that of
        // Fin, Requerimiento or Respuesta. A null indicator fails with a NullPointerException
        // before any log entry is written.
        if (EIndicador.Fin.codigo() == indicador.codigo() ||
                EIndicador.Requerimiento.codigo() == indicador.codigo() ||
                EIndicador.Respuesta.codigo() == indicador.codigo())
            this._Indicador = indicador;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Indicador fuera de parámetros: " + indicador);
            throw new IndexOutOfBoundsException();
        }
    }

    public String getCodigoTransaccion() {
        return _CodigoTransaccion;
    }

    public void setCodigoTransaccion(String codigoTransaccion) {
        // The comparison is exact and case-sensitive: only "G7" or "20" is stored, so "g7" or "
        // 20" is logged and rejected.
        if (codigoTransaccion.equals(CodTransRequerimiento) || codigoTransaccion.equals(CodTransRespuesta))
            this._CodigoTransaccion = codigoTransaccion;
        else {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Código de transacción fuera de parámetros: " + codigoTransaccion);
            throw new IndexOutOfBoundsException();
        }
    }


    public String getErrorMessage() {
        return _ErrorMessage;
    }

    public void setErrorMessage(String msj) {
        this._ErrorMessage = msj;
    }

    public boolean getResult() {
        return _Result;
    }

    public void setResult(boolean result) {
        this._Result = result;
    }

    public String getCodigoRespuesta() {
        return _CodigoRespuesta;
    }

    public void setCodigoRespuesta(String codigoRespuesta) {
        // No check is made here, unlike the transaction code; any string, including null, is
        // stored.
        this._CodigoRespuesta = codigoRespuesta;
    }

    public char getLRC() {
        return _LRC;
    }

    public void setLRC(char LRC) {
        this._LRC = LRC;
    }


}
