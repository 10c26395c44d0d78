/*
 * Holds one log event and renders it as a single text line, which Archivo appends to its log file.
 */
package com.DF.Log;

import com.DF.Enum.ETipoEvento;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

//Clase donde almacenaremos todos los eventos informativos, de advertencia y error
//de todo el sistema
public class Evento {
    
    private ETipoEvento _Tipo;
    private String _Mensaje;
    private Date _Fecha;
    private String _Usuario; 
    
    public Evento(){
        
    }
    
    public Evento(ETipoEvento Tipo, String Mensaje, Date Fecha, String Usuario){
        _Tipo = Tipo;
        _Mensaje = Mensaje;
        _Fecha = Fecha;
        _Usuario = Usuario;
    }
    
    /**
     * Builds "yyyyMMdd_HHmmss:TYPE - message" using the time at which Texto is called, not _Fecha,
     * and leaves out _Usuario. _Tipo must be non-null because its name() is read, and the
     * no-argument constructor does not set it.
     */
    public String Texto(){
        
        DateFormat  dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        
        String resp = dateFormat.format(date) + ":" + _Tipo.name() + " - " + _Mensaje;
        
        return resp;
    }
    
}
