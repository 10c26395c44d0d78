/*
 * Drives one serial port through jSerialComm. ConfigurarPuerto must run first: it creates the port
 * object that every other method uses, sets its line parameters and opens it through Conectar.
 * EnviarDatos drains pending input and then writes a string as bytes. RecibirByte then polls until
 * a frame whose second-to-last byte is ETX arrives, or until its tries run out. Exceptions are
 * caught rather than thrown, and most failures are logged through the shared LogEventos.
 */
package com.DF.COM;

import com.DF.Enum.ECodigosASCII;
import com.DF.Enum.ETipoEvento;
import com.DF.Log.LogEventos;
import com.fazecast.jSerialComm.SerialPort;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ComSerial 
{
    /**
     * Null until the first ConfigurarPuerto call and never replaced afterwards, so a later call
     * that names another port keeps the first one.
     */
    private SerialPort _oPuertoSerial;
    private String _Puerto;
    LogEventos _oLog;
    
    public ComSerial(LogEventos Log) 
    {
        _oLog = Log;
    }
    
    public void ConfigurarPuerto(String Puerto, int baudRate, int dataBits, int Parity, int stopBits)
    {
        try 
        {            
            if(_oPuertoSerial == null)
            {
                SerialPort [] serials = SerialPort.getCommPorts();
                for(SerialPort serial : serials){
                    System.out.println(serial.getSystemPortName());
                }
                _oPuertoSerial 	= SerialPort.getCommPort(Puerto);

                // The library takes stop bits before parity, so these two arguments are passed in
                // the reverse of this method's parameter order.
                _oPuertoSerial.setComPortParameters(baudRate, dataBits, stopBits, Parity);
                // Blocking read and write, each with a 60000 ms timeout.
                _oPuertoSerial.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 60000, 60000);
                _Puerto = Puerto;
                // A failed open still leaves the port object set, so Conectar can be called again
                // to retry without reconfiguring.
                if(Conectar()){
                    _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Puerto configurado satisfactoriamente: " + Puerto);
                }                
            }
            else
            {
                _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: El puerto ya se encontraba configurado: " + Puerto);
            }
            
        } catch (Exception ex)
        {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Configurando Puerto: " + ex.getMessage());
        }
    }
    
    /**
     * Closes an already open port before reopening it, and drains leftover input once the open
     * succeeds. Called before ConfigurarPuerto, the null port throws, which ends in a logged error
     * and false.
     */
    public boolean Conectar()
    {
        try
        {
            if(_oPuertoSerial.isOpen())
            {
                _oPuertoSerial.closePort();
            }
            // A busy or absent port makes openPort return false
            if(!_oPuertoSerial.openPort())
            {
                _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Puerto ocupado: " + _Puerto);
                return false;
            }
            LimpiarBuffer();
            _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Conexión exitosa al puerto " + _Puerto);
        }
        catch(Exception ex)
        {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Puerto ocupado: " + ex.getMessage());
            return false;
        }
        return true;
    }
    public boolean Desconectar()
    {
        try
        {            
            _oPuertoSerial.closePort();
            _oLog.RegistrarLog(ETipoEvento.Informativo, "INFO: Desconexión exitosa del puerto " + _Puerto);
        }
        catch(Exception ex)
        {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Desconexión con puerto: " + ex.getMessage());
            return false;
        }
        return true;
    }
    
    public boolean EnviarDatos(String datos)
    {
        try
        {
            // Draining first keeps bytes that arrived before this write out of what RecibirByte
            // reads next.
            LimpiarBuffer();
            // Cada caracter de la trama sale como un byte
            byte[] b = datos.getBytes(StandardCharsets.ISO_8859_1);
            _oPuertoSerial.writeBytes(b, b.length);
        }
        catch(Exception ex)
        {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Enviando datos: " + ex.getMessage());
            return false;
        }
        return true;
    }
    
    /**
     * Reads and discards every byte currently waiting, then flushes the output stream. On a closed
     * port bytesAvailable gives a negative count, so the allocation throws and false is returned
     * without logging.
     */
    public boolean LimpiarBuffer()
    {    
        try
        {
            byte[] buffer = new byte[_oPuertoSerial.bytesAvailable()];     
            _oPuertoSerial.readBytes(buffer, buffer.length);
            _oPuertoSerial.getOutputStream().flush();
        }
        catch(Exception ex)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Polls up to reintentos times, 500 ms apart, so 10 tries wait about 5 seconds when nothing
     * arrives. Each poll appends the available bytes and may stop early on the ETX check below.
     * The result holds exactly the bytes gathered. It is empty for zero tries or no data, and
     * partial if the poll limit or an exception ends the loop.
     */
    public byte[] RecibirByte(int reintentos)
    {
        int tam = 0;
        int tamTotal = 0; 
        byte [] dato = {};
        byte [] datoTotal = new byte[400];
        byte [] datoFinal = {};
        try
        {   
            // Se realizaran n intentos de verificar el mensaje
            for(int i=0; i<reintentos; i++)
            {
                tam = _oPuertoSerial.bytesAvailable();
                // Grows to the larger of the exact need and double the current size. For example,
                // 380 bytes held plus 50 new needs 430, so the buffer becomes 800.
                if(tam>0 && tamTotal + tam > datoTotal.length)
                {
                    datoTotal = Arrays.copyOf(datoTotal, Math.max(tamTotal + tam, datoTotal.length * 2));
                }
                // The total advances before the copy, so the copy below starts at tamTotal minus
                // tam, the old end.
                tamTotal += tam;
                if(tam>0)
                {
                    dato = new byte[tam];
                    _oPuertoSerial.readBytes(dato, tam);
                    _oLog.RegistrarLog(ETipoEvento.Advertencia, "RECEPCION DATOS: MENSAJE: " + dato);
                    System.arraycopy(dato, 0, datoTotal, tamTotal-tam, tam);
                    // ETX en la penultima posicion (la ultima es el LRC)
                    if(tamTotal >= 2 && datoTotal[tamTotal-2] == ECodigosASCII.ETX.codigo())
                    {
                        break;                        
                    }
                }                
                Thread.sleep(500);
            }
            
        }
        catch(Exception ex)
        {
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Recibiendo datos: " + ex.getMessage());
        }
        
        datoFinal = new byte[tamTotal];
        System.arraycopy(datoTotal, 0, datoFinal, 0, tamTotal);
        return datoFinal;
    }
    
    /**
     * Also false when the port was never configured, because the null port's exception is caught.
     */
    public boolean getEstadoConexion()
    {
        try
        {
            return _oPuertoSerial.isOpen();
        }
        catch(Exception ex)
        {
            return false;
        }        
    }

}
