/*
 * Fixed widths of the response fields, named like the ECamposResp constants. Values mix hex and
 * decimal, so CodigoComercio's 0x0F is 15 and P57 is 100.
 */
package com.DF.Enum;

public enum ELongCamposResp {
    
    TarjetaHabiente(26),
    NumeroAprobacion(0x06),
    NombreEmisor(20),
    Referencia(0x06),
    CodigoAdquiriente(0x02),
    NombreAdquiriente(16),
    NumeroTarjeta(19),
    Lote(0x06),
    CodigoTerminal(0x08),
    CodigoComercio(0x0F),
    Fecha(0x06),
    Hora(0x04),
    CodigoResultado(0x02),
    P57(100),
    Fijo(0x02);
    
    private int longitud;
    
    ELongCamposResp(int longitud){
        this.longitud = longitud;
    }
    
    public int longitud(){
        return this.longitud;
    }
    
}
