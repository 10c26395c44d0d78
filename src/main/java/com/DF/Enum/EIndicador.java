/*
 * Numbers the message indicator states 0, 1 and 2 in declaration order.
 */
package com.DF.Enum;

public enum EIndicador {
          
          Requerimiento(0)
        ,Respuesta(1)
        ,Fin(2);
                   
    private final int _codigo;  
       
    EIndicador(int codigo){
        _codigo = codigo;
    }
    
    /**
     * Overloads the implicit valueOf(String) for numeric codes. Any code other than 0, 1 or 2
     * returns null instead of throwing.
     */
    public static EIndicador valueOf(int codigo) { 
        switch(codigo) {
            case 0: return Requerimiento;
            case 1: return Respuesta;
            case 2: return Fin;
            default: return null;
        }
    }
    
    public int codigo(){
        return _codigo;
    }
    
}
