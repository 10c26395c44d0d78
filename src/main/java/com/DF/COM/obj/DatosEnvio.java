/*
 * Holds the fields of an outgoing sale request as plain mutable values: a reference and a terminal
 * number as text, a credit type, an instalment count, and a set of amounts as doubles. The setters
 * store whatever they receive without any check, so length and range rules must be applied by
 * whatever code formats the request. Two static tables sit beside the fields: the maximum length
 * of each field, and a list of credit-type codes.
 */
package com.DF.COM.obj;

import com.DF.Enum.ELongCamposEnv;
import com.DF.Enum.ETipoCredito;

public class DatosEnvio {


    /**
     * An unset field still holds a usable value, "" for text and 0 for numbers; only _Fin starts
     * as null.
     */
    private String _NumReferencia = "";
    private ETipoCredito _TipoCredito = ETipoCredito.Corriente;
    private int _Cuotas = 0;
    /**
     * Amounts are doubles, so a value such as 0.1 has no exact binary form, and rounding matters
     * when it is turned into fixed digits.
     */
    private double _BaseImponible = 0, _IVA = 0, _Servicio = 0, _Propina = 0, _Impuesto = 0;
    private String _NumTerminal = "";
    private double _Otros1 = 0, _Otros2 = 0, _Otros3 = 0, _Otros4 = 0, _Adicional1 = 0, _Adicional2 = 0, _Base0 = 0;
    private String _Fin;

    /**
     * There is one entry per field from _NumReferencia to _Base0, in declaration order, so index i
     * is the length for the i-th field declared above. _Fin has no entry. The array is static and
     * non-final, so every instance shares it.
     */
    public static int[] longitudes = new int[]{
            ELongCamposEnv.NumReferencia.longitud(),
            ELongCamposEnv.TipoCredito.longitud(),
            ELongCamposEnv.Cuotas.longitud(),
            ELongCamposEnv.BaseImponible.longitud(),
            ELongCamposEnv.IVA.longitud(),
            ELongCamposEnv.Servicio.longitud(),
            ELongCamposEnv.Propina.longitud(),
            ELongCamposEnv.Impuesto.longitud(),
            ELongCamposEnv.NumTerminal.longitud(),
            ELongCamposEnv.Otros1.longitud(),
            ELongCamposEnv.Otros2.longitud(),
            ELongCamposEnv.Otros3.longitud(),
            ELongCamposEnv.Otros4.longitud(),
            ELongCamposEnv.Adicional1.longitud(),
            ELongCamposEnv.Adicional2.longitud(),
            ELongCamposEnv.Base0.longitud(),
    };

    /**
     * Six two-character codes are stored as strings, which keeps the leading zero that an int
     * would drop.
     */
    public static String[] DTipoCredito = new String[]{
            "00",
            "01",
            "02",
            "03",
            "07",
            "09",
    };

    public String getNumReferencia() {
        return _NumReferencia;
    }

    public void setNumReferencia(String numReferencia) {
        this._NumReferencia = numReferencia;
    }

    public ETipoCredito getTipoCredito() {
        return _TipoCredito;
    }

    public void setTipoCredito(ETipoCredito TipoCredito) {
        this._TipoCredito = TipoCredito;
    }

    public int getCuotas() {
        return _Cuotas;
    }

    /**
     * Any int is accepted here, including 0 and negative counts, because no check is made against
     * longitudes.
     */
    public void setCuotas(int cuotas) {
        this._Cuotas = cuotas;
    }

    public double getBaseImponible() {
        return _BaseImponible;
    }

    public void setBaseImponible(double baseImponible) {
        this._BaseImponible = baseImponible;
    }

    public double getIVA() {
        return _IVA;
    }

    public void setIVA(double IVA) {
        this._IVA = IVA;
    }

    public double getServicio() {
        return _Servicio;
    }

    public void setServicio(double servicio) {
        this._Servicio = servicio;
    }

    public double getPropina() {
        return _Propina;
    }

    public void setPropina(double propina) {
        this._Propina = propina;
    }

    public double getImpuesto() {
        return _Impuesto;
    }

    public void setImpuesto(double impuesto) {
        this._Impuesto = impuesto;
    }

    public String getNumTerminal() {
        return _NumTerminal;
    }

    public void setNumTerminal(String numTerminal) {
        this._NumTerminal = numTerminal;
    }

    public double getOtros1() {
        return _Otros1;
    }

    public void setOtros1(double otros1) {
        this._Otros1 = otros1;
    }

    public double getOtros2() {
        return _Otros2;
    }

    public void setOtros2(double otros2) {
        this._Otros2 = otros2;
    }

    public double getOtros3() {
        return _Otros3;
    }

    public void setOtros3(double otros3) {
        this._Otros3 = otros3;
    }

    public double getOtros4() {
        return _Otros4;
    }

    public void setOtros4(double otros4) {
        this._Otros4 = otros4;
    }

    public double getAdicional1() {
        return _Adicional1;
    }

    public void setAdicional1(double Adicional1) {
        this._Adicional1 = Adicional1;
    }

    public double getAdicional2() {
        return _Adicional2;
    }

    public void setAdicional2(double Adicional2) {
        this._Adicional2 = Adicional2;
    }

    public double getBase0() {
        return _Base0;
    }

    public void setBase0(double Base0) {
        this._Base0 = Base0;
    }

    public String getFin() {
        return _Fin;
    }

    /**
     * _Fin is the only field without a default, so getFin returns null until this has been called.
     */
    public void setFin(String fin) {
        this._Fin = fin;
    }
}
