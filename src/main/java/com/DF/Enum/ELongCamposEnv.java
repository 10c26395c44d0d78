/*
 * Fixed widths of the fields sent to the terminal, read through longitud(). For example,
 * NumReferencia takes 40 positions and each amount field takes 12.
 */
package com.DF.Enum;

public enum ELongCamposEnv {
    
    NumReferencia(40)
    ,TipoCredito(2)
    ,Cuotas(2)
    ,BaseImponible(12)
    ,IVA(12)
    ,Servicio(12)
    ,Propina(12)
    ,Impuesto(12)
    ,NumTerminal(8)
    ,Otros1(6)
    ,Otros2(6)
    ,Otros3(6)
    ,Otros4(6)
    ,Adicional1(6)
    ,Adicional2(6)
    ,Base0(12)
    ,Fin(16);
    
    private final int longitud;
    
    ELongCamposEnv(int longitud){
        this.longitud = longitud;
    }
    
    public int longitud(){
        return this.longitud;
    }
    
}
