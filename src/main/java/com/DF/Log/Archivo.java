package com.DF.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

//Implementa las operaciones a nivel de archivo del sistema
public class Archivo {
    
    private File carpeta;
    private File archivo;
    
    private final String carpetaLog;
    private final String archivoLog;
    private final String archivoPuerto;
    
     public Archivo(){
        
         carpeta = null;
         archivo = null;   
         // Paths use the platform's separator; if GetLocalPath fails it returns an empty string and
         // the folder becomes File.separator + "CPLog".
         carpetaLog = GetLocalPath() + File.separator + "CPLog";
         archivoLog = carpetaLog + File.separator + "log.txt";
         archivoPuerto = carpetaLog + File.separator + "prt.cfg";
         
     }
     
     /**
      * Returns true if the folder already existed or mkdir created it; mkdir does not create
      * missing parents.
      */
     public boolean verificarCarpeta() {
        
         boolean creado = false;
         
         carpeta = new File(carpetaLog);
        
         if (!carpeta.exists()){
             if (carpeta.mkdir()) {
                 creado = true;
             }
         }else{
             creado = true;
         }              
         
         return creado;
        
    }
     
    /**
     * Only the folder is checked here; the file itself is created later by FileWriter.
     */
    public boolean verificarArchivo(){
        
        boolean creado = false;

            if (verificarCarpeta()) {
                
                archivo = new File(archivoLog);
                creado = true;
            }else{
                creado = false;
            }            
        
        return creado;
        
    }  
    
   
    public boolean escribirArchivoLog(Evento evt){
        
       if (verificarArchivo()) {
      
        try{  
        
        FileWriter fWriter;
        // Opens in append mode, so every event adds one line to the existing log.
        fWriter = new FileWriter(archivoLog, true);
        BufferedWriter bWriter = new BufferedWriter(fWriter);
        PrintWriter out = new PrintWriter(bWriter);
        
        out.println(evt.Texto());

        // Closing the BufferedWriter flushes the PrintWriter's buffered line; any exception
        // returns false instead of propagating.
        bWriter.close();
        fWriter.close();
        
        return true;
        } catch(Exception e){
           
            return false;
            
        }       
            
       }else{
           
           return false;
            
       } 
       
    } 

    //Obtiene la ruta local de donde está ejecutándose el archivo
    private String GetLocalPath(){

    try {

    File files = new File(System.getProperty("java.class.path"));
    File dir = files.getAbsoluteFile().getParentFile();

    String path=dir.toString();
    // With several classpath entries joined by the platform's path separator (';' on Windows, ':'
    // elsewhere), the last piece is taken. For example, "a.jar;C:\app\b.jar" gives the parent
    // "a.jar;C:\app", which splits to "C:\app".
    String[] paths = path.split(File.pathSeparator);

    return paths[paths.length-1];

    }
    catch(Exception E){
    return "";
    }     
    }
}
