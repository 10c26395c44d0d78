/*
 * Credit types numbered 0x00 to 0x05 in declaration order. The number is read through the
 * all-lowercase accessor tipocredito().
 */
package com.DF.Enum;

public enum ETipoCredito {
    
    Corriente(0x00),
    DiferidoCorriente(0x01),    
    DiferidoConIntereses(0x02),    
    DiferidoSinIntereses(0x03),    
    DiferidoConInteresConGracia(0x04),    
    DiferidoSinInteresConGracia(0x05);
    
    private final int tipoCredito;
    
    ETipoCredito(int tipoCredito){
        this.tipoCredito = tipoCredito;
    }
    
    public int tipocredito(){
        return this.tipoCredito;
    }
    
}
