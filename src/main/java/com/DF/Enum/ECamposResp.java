/*
 * Gives each response field a code, consecutive from 0x46 to 0x55, which codigo() returns. Fin is
 * the only one with no matching entry in ELongCamposResp.
 */
package com.DF.Enum;

public enum ECamposResp {
    
    TarjetaHabiente(0x46),
    NumeroAprobacion(0x47),
    NombreEmisor(0x48),
    Referencia(0x49),
    CodigoAdquiriente(0x4A),
    NombreAdquiriente(0x4B),
    NumeroTarjeta(0x4C),
    Lote(0x4D),
    CodigoTerminal(0x4E),
    CodigoComercio(0x4F),
    Fecha(0x50),
    Hora(0x51),
    CodigoResultado(0x52),
    P57(0x53),
    Fijo(0x54),
    Fin(0x55);
    
    private final int codigo;
    
    ECamposResp(int codigo){
        this.codigo = codigo;
    }
    
    public int codigo(){
        return this.codigo;
    }
    
}
