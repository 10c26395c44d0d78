/*
 * Collects events in memory and, when file logging is on, appends each one to the log file through
 * an Archivo created on first use. RegistrarLog is the usual entry point. With file logging off it
 * records nothing and returns false, while agregarEvento still keeps the event in memory.
 */
package com.DF.Log;

import com.DF.Enum.ETipoEvento;

import java.util.ArrayList;
import java.util.Date;

//Esta clase registra los eventos que ocurren durante todo el proceso de
//conexión, envío y recepción de los datos
public class LogEventos {
    
    /**
     * Created on the first added event, so it stays null until something is recorded.
     */
    ArrayList <Evento> _eventos;
    boolean _grabaFile;    
    Archivo _log;       
    
    public LogEventos(boolean grabaFile){
        _grabaFile = grabaFile;        
    }
    
    public void agregarEvento(Evento evt){
        
        if (_eventos == null) {
           _eventos = new ArrayList<Evento>(); 
        }
        
        _eventos.add(evt);
        
        if (_grabaFile) {
            EscribirArchivo(evt);
        }
        
    }
    
    private void EscribirArchivo(Evento evt){
        
        // Archivo is built once and reused. The boolean returned by escribirArchivoLog is not
        // passed on, so a failed write goes unnoticed by callers.
        if (_log == null) {
           _log = new Archivo(); 
        }
        _log.escribirArchivoLog(evt);
        
    }
    
    public boolean RegistrarLog(ETipoEvento Tipo, String Mensaje){
        
        if (_grabaFile) {
            
            Evento evt = new Evento(Tipo, Mensaje, new Date(), "");
            agregarEvento(evt);
            
            return true;
            
        }else{
            
            return false;
        } 
        
    }
    
    public boolean getGrabaFile(){
        return _grabaFile;
    }
    
}
