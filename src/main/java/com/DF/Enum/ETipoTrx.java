/*
 * Selects which flow POS runs. value() gives 0 for Pago, 1 for Anulación and 2 for UltimaTrx.
 */
package com.DF.Enum;

public enum ETipoTrx {
    
    Pago(0 )
    ,Anulación(1)
    ,UltimaTrx(2);
    
    private final int tipotrx;
    
    ETipoTrx(int tipotrx){
        this.tipotrx = tipotrx;
    }
    
    public int value(){
        return this.tipotrx;
    } 
    
}
