/*
 * Runs card transactions with a payment terminal over a serial port. A caller configures the port,
 * then calls ProcesarPago, AnularPago or ObtenerUltima; each one connects, runs a polling
 * handshake and disconnects. The handshake is a chain of waits (EsperarInicioTrans, then
 * EsperaACK, then EsperaResultado) that read frames through ComSerial, answer with ACK or NAK
 * bytes and sleep two seconds per poll. CDataTrans checks the terminal's first message, builds the
 * outgoing frame from _oEnv and parses replies into _oRec. _Status holds a user-facing message
 * updated at each step, and _TransaccionEnCurso rejects a second operation while one is running.
 */
package com.DF.POS;

import com.DF.COM.ComSerial;
import com.DF.COM.obj.CDataTrans;
import com.DF.COM.obj.DatosEnvio;
import com.DF.COM.obj.DatosRecepcion;
import com.DF.Enum.ECodigosASCII;
import com.DF.Enum.ETipoEvento;
import com.DF.Enum.ETipoTrx;
import com.DF.Log.LogEventos;

public class POS {
     
    LogEventos _oLog;
    ComSerial _oSerial;
    /**
     * _oEnv is the request for the running operation and _oRec is its parsed reply. Both are reset
     * at the start of every public operation.
     */
    DatosEnvio _oEnv;
    DatosRecepcion _oRec;
    /**
     * Set by each public operation. It picks the prompts in EsperarInicioTrans and the outcome
     * handling in EsperaResultado.
     */
    ETipoTrx _oTipo;
    CDataTrans _oCData;    
    /**
     * Guard against overlapping operations. The public operations set it, and it is cleared both
     * by the wait methods on failure and by the operations at their end.
     */
    boolean _TransaccionEnCurso;
    boolean _buscaPuerto;
    
    String _Puerto;
    /**
     * Last user-facing message, read through getStatus.
     */
    String _Status;
    /**
     * Shared by the two give-up checks in EsperaResultado, and reset to 0 at the start of each
     * result wait.
     */
    int _RetryIResultado;
    /**
     * Poll counter for EsperaACK. EsperarInicioTrans sets it to 1 before the ACK wait, and it
     * returns to 1 whenever that wait ends.
     */
    int _TimeWaitACK;
    
    public POS(){
        this(false);
     }
    
    /**
     * grabaLog decides whether RegistrarLog records anything. CDataTrans and ComSerial receive
     * this same LogEventos instance.
     */
    public POS(boolean grabaLog){
        _RetryIResultado = 0;
        _TimeWaitACK = 0;
        _oLog = new LogEventos(grabaLog);
        _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Iniciando creación de instancia...");
        _oCData = new CDataTrans(_oLog);        
        _oSerial = new ComSerial(_oLog);    
        _TransaccionEnCurso = false;
        _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Instancia creada satisfactoriamente...");
    }
    
    //Permite configurar la conexión con el POS
    public boolean ConfigurarConexionPOS(String Puerto ,int baudRate, int dataBits, boolean buscaPuerto){
    
        try {
           _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Iniciando configuración de conexión...");
            
           _buscaPuerto = buscaPuerto;
           this._Puerto = Puerto;
           
           // In search mode, connection is tried up to four times: an initial attempt, then one
           // after each of three reconfigurations. This is because ConectarPuerto is evaluated
           // before the counter in the loop condition.
           if (_buscaPuerto) {
            
            int _intentos = 0;
            _oSerial.ConfigurarPuerto(_Puerto, baudRate, dataBits, 0, 1);
                       
            while (!ConectarPuerto() && _intentos < 3) {   
                
                _oSerial.ConfigurarPuerto(_Puerto, baudRate, dataBits, 0, 1);
                _intentos ++;
            }    
            
            // Reaching 3 means every retry ran. The return value still comes from
            // getEstadoConexion below.
            if (_intentos == 3) {
                _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: No se ha logrado conectar al POS, favor consulte con su dpto. de sistemas...");
                this._Status = "No se ha logrado conectar al POS...";
            }
            
           }else{               
               
            // Without search mode the port is only configured here, so the result below rests on
            // the connection state ConfigurarPuerto leaves in ComSerial.
            _oSerial.ConfigurarPuerto(_Puerto, baudRate, dataBits, 0, 1);
           }
           
           if (!_oSerial.getEstadoConexion()) {
               return false;
           }
                    
           _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Conexión configurada satisfactoriamente...");
           return true;
            
        } catch (Exception ex) {            
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Configuración incorrecta de parámetros: " + ex.getMessage());
           return false;
        }
    
    }
    
    //Conecta el puerto seleccionado con el POS
     private boolean ConectarPuerto(){
        
        // Either way, the returned value is the connection state after the call, not Conectar's
        // own result.
        if (!_oSerial.getEstadoConexion()){   
            _oSerial.Conectar();    
            _oLog.RegistrarLog(ETipoEvento.Error, "INFO: Conectando al POS: ");
        }else{
            _oSerial.LimpiarBuffer();
        }
        
        return _oSerial.getEstadoConexion();
        
    }
    
    //Desconecta el puerto seleccionado del POS
    public boolean DesconectarPuerto(){
        
        if (_oSerial.getEstadoConexion()){   
            _oSerial.Desconectar();   
            _oLog.RegistrarLog(ETipoEvento.Error, "INFO: Desconectando del POS: ");
        }else{
            _oSerial.LimpiarBuffer();
        }
        
        // True means the port is now closed, whether or not it was open before.
        return !_oSerial.getEstadoConexion();
    }
    
    //Realiza el proceso del pago
    public DatosRecepcion ProcesarPago(DatosEnvio datos) throws Exception{
        
        // A call made while another operation has the flag set is logged and rejected with an
        // exception instead of waiting.
        if (!_TransaccionEnCurso) {
            
            _TransaccionEnCurso = true;
            
            _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Iniciando proceso de pago entidad");
            
            _oTipo = ETipoTrx.Pago;                    
            // Both are cleared so that a failed connection returns null rather than the previous
            // operation's result.
            _oRec = null;
            _oEnv = null;   
            
            if(_oSerial.Conectar()){
            
                // The caller's DatosEnvio is changed in place: a payment sends an empty reference,
                // and AnularPago is the one that fills it.
                datos.setNumReferencia("");
                _oEnv = datos;

               _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Iniciando transacción de pago...");
               
                EsperarInicioTrans();
                
                _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Finalizando transacción de pago...");
                
            }else{
                
                _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: No se ha logrado conectar al POS, favor consulte con su dpto. de sistemas...");
                this._Status = "No se ha logrado conectar al POS...";
                    
            }
            
            // Runs after the wait returns, so the port is closed and the flag cleared whether the
            // terminal approved, rejected or timed out. _oRec is null unless some frame was
            // parsed.
            _TransaccionEnCurso = false;
            _oSerial.Desconectar();
            return _oRec;
                    
        }else{
            
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Ya existe una transacción en curso... Por favor espere....");
            throw new Exception("Ya existe una transacción en curso... Por favor espere....");
            
        }            
    }
    
    //Realiza el proceso de la anulación
    public DatosRecepcion AnularPago(String NumReferencia) throws Exception{
        
        if (!_TransaccionEnCurso) {
            
            _TransaccionEnCurso = true;
            
            _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Iniciando proceso de anulación datos");
            
            _oTipo = ETipoTrx.Anulación;
            _oRec = null;
            _oEnv = null;             
            
            if(_oSerial.Conectar()){
               
                // Left-pads with zeros and keeps the last six characters. For example, "1234"
                // becomes "000000001234" and then "001234"; "12345678" keeps only "345678"; an
                // empty reference gives "000000".
                String Num = "00000000" + NumReferencia ;
                Num = Num.substring(Num.length() - 6);
                
                // A fresh DatosEnvio carries only the reference. Its other fields keep whatever
                // DatosEnvio's constructor gives them.
                _oEnv  = new DatosEnvio(); 
                _oEnv.setNumReferencia(Num);
                
               _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Iniciando transacción de anulación...");
                
                EsperarInicioTrans();
                
                _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Finalizando transacción de anulación...");
                
            }else{
                
                _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: No se ha logrado conectar al POS, favor consulte con su dpto. de sistemas...");
                this._Status = "No se ha logrado conectar al POS...";
                
            }
                                        
            _TransaccionEnCurso = false;
            _oSerial.Desconectar();
            return _oRec;
                    
        }else{
            
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Ya existe una transacción en curso... Por favor espere....");
            throw new Exception("Ya existe una transacción en curso... Por favor espere....");
            
        }
    }
    
    //Obtiene los datos de la última trx realizada en el POS
    
    public DatosRecepcion ObtenerUltima() throws Exception{
        
        if (!_TransaccionEnCurso) {
            
            _TransaccionEnCurso = true;
            
            _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Iniciando proceso de obtención");
            
            _oTipo = ETipoTrx.UltimaTrx;
            // Nothing is sent for this query. The flow goes straight to EsperaResultado with _oEnv
            // null, skipping the first-message check and the ACK wait.
            _oEnv = null;
            _oRec = null;             
            if(_oSerial.Conectar()){
                               
                EsperaResultado();
                
            }else{
                
                _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: No se ha logrado conectar al POS, favor consulte con su dpto. de sistemas...");
                this._Status = "No se ha logrado conectar al POS...";
                
            }
                        
            _TransaccionEnCurso = false;
            _oSerial.Desconectar();
            return _oRec;
                    
        }else{
            
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Ya existe una transacción en curso... Por favor espere....");
            throw new Exception("Ya existe una transacción en curso... Por favor espere....");
            
        }
        
    }
    
    //Envia los datos al POS
     private void enviarDatos(String datos)
    {
        // Single control bytes are sent as one-character strings, and built frames are passed
        // unchanged to ComSerial.
        _oSerial.EnviarDatos(datos);
    }
    
    //Recibe los datos del POS
    private String recibirDatos(int reintentos)
    {
        // Bytes are decoded as ISO-8859-1, which maps each byte from 0 to 255 to exactly one char,
        // so control bytes such as ACK survive for the charAt comparisons. Any failure, including
        // a null array, gives an empty string, which callers treat as no data.
        String res = "";
        
        try{
        res = new String(_oSerial.RecibirByte(reintentos), "ISO-8859-1");
        }catch(Exception ex){
            res = "";
        }
        
        return res;
    }
            
    //Espera el inicio de la trx en el POS
     private void EsperarInicioTrans() throws InterruptedException{
                
        // IntentosInicio counts both rejected frames and empty reads, so earlier empty reads
        // shorten the allowance for rejections and vice versa.
        int IntentosInicio = 0;
        boolean fin = false;
        this._TransaccionEnCurso = true;
        int cont=0;
        
        // Only the prompt differs by type; the message flow below is the same for all three.
        switch(_oTipo){
                case Pago:  this._Status = "Por favor inserte la tarjeta en el POS...";   break;
                case Anulación:  this._Status = "Por favor inicie la transacción en el POS...\nOpción: Transacciones > Anulación ";   break;                
                case UltimaTrx:  this._Status = "Por favor inicie la transacción en el POS...\nOpción: Comercio > 5. Ult. Trans Caja ";   break;
        }
        
        while (!fin) {
        
        String Respuesta = recibirDatos(10);
        String Error = "";       
        System.out.println("EsperarInicioTrans - Intento" + String.valueOf(cont) + " - Datos: " + Respuesta);
        cont++;

        if (Respuesta != null && Respuesta.length() != 0 && !Respuesta.equals("")) {
                         
            if (_oCData.CheckFirstMessage(Respuesta, Error)) {   
                
                // On an accepted first message, the terminal is acknowledged, the request frame
                // built from _oEnv is sent, and the ACK wait starts with its counter at 1.
                // EsperaACK in turn runs EsperaResultado, so this call returns only after the
                // whole exchange ends.
                fin = true;
                this.enviarDatos(String.valueOf((char)ECodigosASCII.ACK.codigo()));                                               
                this.enviarDatos(_oCData.CreateMessagetoSend(_oEnv));
                _TimeWaitACK = 1;
                
                EsperaACK();
                
            }else{
                
                // Each rejected frame gets a NAK. The wait gives up on a rejection seen when the
                // counter is already 6, for example the seventh rejection in a row.
                enviarDatos(String.valueOf((char) ECodigosASCII.NAK.codigo()));
                
                if (IntentosInicio >= 6){
                    
                this._TransaccionEnCurso = false;

                _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Esperando inicio de transacción: Se superaron los 3 intentos...");                    
                this._Status = "Error esperando inserción de la tarjeta...";              
                fin = true;

              }else{
                  
                  IntentosInicio++;
                  
              }
            }
         }else{          
          
          // Empty reads end the wait when the counter reaches exactly 60, which is at least 120
          // seconds of sleeping at two seconds per poll. A counter of 60 can only come from empty
          // reads, because rejections stop incrementing it at 6.
          IntentosInicio++;
          
          if (IntentosInicio == 60) {
              fin = true;
              this._TransaccionEnCurso = false;
              this._Status = "El tiempo de espera se ha agotado...";              
          } 
             
        }
        
        // The pause also runs after the final iteration, including after EsperaACK returns, adding
        // two seconds before control goes back.
        Thread.sleep(2000);
        
        }   
            
    }
     
    //Espera confirmación del POS 
     private void EsperaACK() throws InterruptedException{     
       
        this._Status = "Esperando confirmación del POS...";         
        boolean fin = false; 
        int cont=0;
        
        while (!fin) {
        
        // Each poll here allows one receive retry, against ten in the other waits. A reply counts
        // as ACK when its first character is the ACK byte, whatever follows it.
        String text = recibirDatos(1);
        System.out.println("Esperar ACK - Intento" + String.valueOf(cont) + " - Datos: " + text);
        cont++;
        
        if (text != null && text.length() != 0 && !"".equals(text)
                && text.charAt(0) == (char)ECodigosASCII.ACK.codigo()) {
      
        fin = true;                
        
        // The result wait runs nested inside this loop iteration, so the ACK wait ends only when
        // the result wait does.
        _RetryIResultado = 0;
        this.EsperaResultado();  
        this._TimeWaitACK = 1;
          
       }else{      
        
        _TimeWaitACK ++;
        
        // Reenvía el mensaje cada 10 intentos; al llegar a 60 se abandona
        if (_TimeWaitACK % 10 == 0) {
        
         // Counting from 1, resends follow the 9th, 19th, 29th, 39th and 49th unanswered polls
         // (five in all). The 59th unanswered poll ends the wait and resets the counter to 1.
         if (_TimeWaitACK == 60){
            _TimeWaitACK = 1;                            
            this._TransaccionEnCurso = false;
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Esperando ACK de transacción: Se superaron los intentos...");
            this._Status = "Error esperando confirmación del POS...";
            fin = true;               
           }else{
            // The frame is rebuilt from _oEnv for each resend rather than stored.
            enviarDatos(_oCData.CreateMessagetoSend(_oEnv));
            this._Status = "Reintentando envío...";
           }          
        }
        
       }
        Thread.sleep(2000);
             
      }  
      
    }
         
     //Espera resultados del POS 
     private void EsperaResultado() throws InterruptedException{
         
        boolean fin = false;             
        String Dato = "";        
        int cont = 0;
         
        // EsperaACK also resets it just before this call, so each result wait starts counting from
        // 0.
        _RetryIResultado = 0;
        
        if (_oTipo == ETipoTrx.UltimaTrx) {
            this._Status = "Por favor inicie la transacción en el POS...";
        }else{
            this._Status = "Esperando resultado de lectura...";
        }
             
        while (!fin) {
            
            // Any non-empty read is parsed and stored in _oRec even when it is rejected, so a wait
            // that times out can still return the last rejected frame.
            Dato = this.recibirDatos(10);
            cont++;

            if (Dato != null && Dato.length() != 0 && !"".equals(Dato)) {
              
            _oRec = _oCData.RecibeTransaccion(Dato);
               
            if (_oRec.getResult()) {
                
                   this.enviarDatos(String.valueOf((char)ECodigosASCII.ACK.codigo()));
             
           try {
           switch(_oTipo){
                case Pago:                           
                           
                            // CodigoResultado must parse as an integer. Zero, for example "00",
                            // means approved and anything else means rejected. A non-numeric code
                            // throws NumberFormatException into the catch below, and fin is still
                            // set afterwards.
                            int codRespuesta = Integer.valueOf(_oRec.getCodigoResultado());
                            if (codRespuesta == 0) {
                                _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Transacción aprobada satisfactoriamente: " + _oRec.getNumeroAprobacion());
                                this._Status = "Su transacción ha sido aprobada!!!\n" 
                                           + "Aprobación: " + _oRec.getNumeroAprobacion()
                                           + " para " + _oRec.getTarjetaHabiente();                           

                            }else{ 
                                this._Status = "Su transacción ha sido rechazada...";
                                _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Transacción rechazada: " + _oRec.getNumeroAprobacion());
                            }

                     break;
                case Anulación: 
                                                   
                            // Reuses codRespuesta from the Pago case, which Java allows because a
                            // switch body is one scope; it is assigned here before use.
                            codRespuesta = Integer.valueOf(_oRec.getCodigoResultado());
                            if (codRespuesta == 0) {                                
                                _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Transacción anulada satisfactoriamente: " + _oRec.getNumeroAprobacion());
                                this._Status = "Su transacción ha sido aprobada!!!\n" 
                                        + "Aprobación (anulación): " + _oRec.getNumeroAprobacion()
                                        + " para " + _oRec.getTarjetaHabiente();                           

                            }else{ 
                                this._Status = "Su transacción ha sido rechazada...";
                                _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Transacción rechazada: " + _oRec.getNumeroAprobacion());
                            }
                           
                     break;   
                case UltimaTrx: 
                                                   
                            this._Status = "Información recuperada!!!";                           
                     break;
                default: System.out.println("Error Rosa: " + _oTipo.value());
                     break;
            }                                                      
           } catch (Exception ex) {
                System.out.println("No se pudo obtener respuesta de la transacción" + ex.getMessage());
                this._Status = "No se pudo obtener respuesta de la transacción";
                _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Obteniendo respuesta: " + ex.getMessage());
           }
           fin = true;

            }else{                
               
                System.out.println("Reenvío " + String.valueOf(_RetryIResultado));

                // Together with the increment after this if, each rejection adds 2 to
                // _RetryIResultado. Six rejections in a row therefore end the wait at this inner
                // check, when it sees 10.
                enviarDatos(String.valueOf((char) ECodigosASCII.NAK.codigo()));
               
                if (_RetryIResultado >= 10) {
                    this._TransaccionEnCurso = false; 
                    _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Esperando resultado de transacción: Se superaron los intentos...");
                    this._Status = "Error esperando resultado de la trasacción...";
                    System.out.println("Error esperando resultado de la trasacción...");

                    fin = true;
                }else{
                    _RetryIResultado ++;
                }               
            }
         }
            
         // Runs on every poll, including empty reads and the poll that delivered a result, adding
         // 1. With empty reads alone, the wait ends on the 111th poll, when the counter reads 110.
         if (_RetryIResultado >= 110) {
            this._TransaccionEnCurso = false; 
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Esperando resultado de transacción: Se superaron los intentos...");
            this._Status = "Error esperando resultado de la trasacción...";
            System.out.println("Error esperando resultado de la trasacción..2.");

            fin = true;
            }else{
            _RetryIResultado ++;
            }  
         
         // The pause also follows the final poll, so even an immediate result costs one two-second
         // sleep before returning.
         Thread.sleep(2000);
            
         }  
        
        // Cleared on every exit from the loop, on top of the failure-specific clears above.
        _TransaccionEnCurso = false;
        
    }
     
    public String getStatus(){
         return this._Status;
     }
    
    /**
     * Reads false again once a public operation has returned, since each one clears the flag
     * before disconnecting.
     */
    public boolean getTransaccionEnCurso(){
        return this._TransaccionEnCurso;
    }
    
    /**
     * Closes the serial port without changing _TransaccionEnCurso or _Status.
     */
    public void dispose(){
        
        _oSerial.Desconectar();
        
    }
    
}
