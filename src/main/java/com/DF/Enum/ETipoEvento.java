/*
 * Event severities. Evento.Texto logs the constant's name(), not this number.
 */
package com.DF.Enum;

public enum ETipoEvento {
    
    Informativo(0x00),
    Advertencia(0x01),    
    Error(0x02);
    
    private final int evento;
    
    ETipoEvento(int evento){
        this.evento = evento;
    }
    
    public int evento(){
        return this.evento;
    }
    
}
