/*
 * Builds and parses the framed messages exchanged over the serial link. A frame is STX, a two-byte
 * packed-decimal length, a fixed header, an FS, then fields separated by FS and closed by ETX,
 * plus one final LRC byte. Each field is a two-digit ID, a two-byte length and the value. The LRC
 * byte XORs everything from the first length byte through ETX. CreateMessage turns a DatosEnvio
 * into such a string for fields 40 to 55. CheckMessageHeader validates the framing and header of a
 * received string, and RecibeTransaccion and CheckFirstMessage build on it to accept a response or
 * a first request.
 */
package com.DF.COM.obj;

import com.DF.Enum.ECodigosASCII;
import com.DF.Enum.EIndicador;
import com.DF.Enum.ETipoEvento;
import com.DF.Log.LogEventos;
import java.nio.charset.StandardCharsets;

public class CDataTrans
{    
    LogEventos _oLog;
    
    public CDataTrans(LogEventos Log)
    {
        _oLog = Log;
    }    
    
    /**
     * Parses a response frame into DatosRecepcion. The header must pass CheckMessageHeader and
     * carry the Fin indicator and the response transaction code. If not, the result is false, and
     * the last two checks also set an error message. The fields are then split into Campos and
     * copied into DatosRecepcion setters according to their numeric ID.
     */
    public DatosRecepcion RecibeTransaccion(String Data)
    {
        DatosRecepcion _rec = new DatosRecepcion();
        // Holds at most 15 fields; a 16th field trips the slot check below and fails the whole
        // parse.
        Campos[] arrayCampos = new Campos[15];
        Header header = CheckMessageHeader(Data);        
        if(header.getResult())
        {
            if(EIndicador.Fin != header.getIndicador())
            {
                _rec.setErrorMessage("No se recibio el indicador de requerimiento");
                _rec.setResult(false);
            }
            else
            {
                if(!Header.CodTransRespuesta.equals(header.getCodigoTransaccion()))
                {
                    _rec.setErrorMessage("El codigo de la transaccion no es el esperado");
                    _rec.setResult(false);
                }
                else
                {
                    // Cuts away the header and its FS, so Data now starts at the first field's ID.
                    Data = Data.substring(Data.indexOf((char)ECodigosASCII.FS.codigo())+1);
                    
                    int _pos = 0;
                    while(true)
                    {
                        // Three chars or fewer cannot hold an ID, a length and a value, so parsing
                        // stops with the fields read so far.
                        if(Data.length()>3)
                        {
                            char[] cDataArray = Data.toCharArray();
                            // Chars 0-1 are the ID and chars 2-3 the packed-decimal length; the
                            // value starts at char 4. For example, "70", 0x00, 0x05, "ABCDE", FS
                            // gives ID 70, length 5 and data ABCDE.
                            int longitudCampo = GetLengthData(cDataArray[2], cDataArray[3]);
                            // The value plus its 4-char prefix must leave at least one more char,
                            // the separator after it, so the separator read below stays inside
                            // Data. A length of -1 from an unreadable length pair is rejected here
                            // as well.
                            if(_pos >= arrayCampos.length || longitudCampo < 0 || longitudCampo + 4 >= Data.length())
                            {
                                _rec.setErrorMessage(_rec.getErrorMessage() + "Error en la longitud del Campo");
                                _rec.setResult(false);
                                return _rec;
                            }
                            arrayCampos[_pos] = new Campos();
                            arrayCampos[_pos].setID(FArrayString(cDataArray, 1, 2));
                            arrayCampos[_pos].setLengData(longitudCampo);
                            arrayCampos[_pos].setData(FArrayString(cDataArray, 5, arrayCampos[_pos].getLengData()));
                            
                            // Skips the prefix and the value, leaving Data at the separator.
                            Data = Data.substring(arrayCampos[_pos].getLengData()+4);
                            // FS means another field follows and ETX ends the list. Any other char
                            // means the declared length does not line up with the value, which
                            // fails the parse with that field's ID, length and data.
                            if(Data.toCharArray()[0] == (char)ECodigosASCII.FS.codigo())
                            {
                                Data = Data.substring(1);
                                _pos++;
                            }
                            else
                            {
                                if(Data.toCharArray()[0] == (char)ECodigosASCII.ETX.codigo())
                                {
                                    break;
                                }
                                _rec.setErrorMessage(_rec.getErrorMessage() 
                                + "Error en el Campo: " + arrayCampos[_pos].getID() + ", Longitud: " + arrayCampos[_pos].getLengData() + ", Datos: " + arrayCampos[_pos].getData());
                                _rec.setResult(false);
                                return _rec;
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                    
                    // Unused slots stay null and are skipped. A later field with the same ID
                    // overwrites an earlier one, and IDs outside 70-84 are ignored. A non-numeric
                    // ID makes Integer.valueOf throw NumberFormatException out of this method.
                    for(int i = 0; i< arrayCampos.length; i++)
                    {
                        if(arrayCampos[i] == null)
                        {
                            continue;
                        }
                        switch (Integer.valueOf(arrayCampos[i].getID()))
                        {
                            case 70:
                                _rec.setTarjetaHabiente(arrayCampos[i].getData());
                                break;                            
                            case 71:
                                _rec.setNumeroAprobacion(arrayCampos[i].getData());
                                break;                            
                            case 72:
                                _rec.setNombreEmisor(arrayCampos[i].getData());
                                break;                               
                            case 73:
                                _rec.setReferencia(arrayCampos[i].getData());                                
                                break;                            
                            case 74:
                                _rec.setCodigoAdquiriente(arrayCampos[i].getData()); 
                                break;
                                
                            case 75:
                                _rec.setNombreAdquiriente(arrayCampos[i].getData());                                  
                                break;

                            case 76:
                                _rec.setNumeroTarjeta(arrayCampos[i].getData());  
                                break;

                            case 77:
                                _rec.setLote(arrayCampos[i].getData());                                
                                break;
                                
                            case 78:
                                _rec.setCodigoTerminal(arrayCampos[i].getData());                                
                                break;                                
                                
                            case 79:
                                _rec.setCodigoComercio(arrayCampos[i].getData());                                
                                break;                                
                                
                            case 80:
                                _rec.setFecha(arrayCampos[i].getData()); 
                                break;
                                
                            case 81:
                                _rec.setHora(arrayCampos[i].getData());                                 
                                break;  
                                
                            case 82:
                                _rec.setCodigoResultado(arrayCampos[i].getData());                                  
                                break;
                                
                            case 83:
                                _rec.setP57(arrayCampos[i].getData());                                 
                                break;
                            case 84:
                                _rec.setFijo(arrayCampos[i].getData());                                 
                                break; 
                            default:
                                break;
                        }

                    }
                    // True even when no field was read, as long as the header checks passed.
                    _rec.setResult(true);
                }
            }
            
        }
        else
        {
            _rec.setResult(false);
        }
        return _rec;
    }
    
    /**
     * Decodes two packed-decimal bytes: each char's code is written in hex, and those hex digits
     * are read as decimal. For example, chars 0x01 and 0x23 give 1*100 + 23 = 123. A byte with a
     * hex digit from A to F fails to parse, and the result is -1.
     */
    private int GetLengthData(char Centenas, char Decimales)
    {
        int num;
        try
        {
            num = Integer.valueOf(Integer.toHexString(Centenas))*100;
            num += Integer.valueOf(Integer.toHexString(Decimales));
        }
        catch(Exception ex)
        {
            num = -1;
        }
        return num;        
    }
    
    /**
     * Inverse of GetLengthData: splits Length into hundreds and remainder and turns each part's
     * decimal digits into a char with that hex code. For example, 123 becomes 1 and 23, giving
     * chars 0x01 and 0x23, while 45 gives 0x00 and 0x45. Lengths over 9999 give the two chars "-1"
     * instead.
     */
    private String ConvertLengthtoString(int Length)
    {
        int num = 0;
        String result;
        if (Length > 9999)
        {
            result = "-1";
        }
        else
        {
            if (Length > 99)
            {
                num = Length / 100;
                Length -= num * 100;
            }
            result = String.valueOf(ConvertHexToChar(String.valueOf(num))) + String.valueOf(ConvertHexToChar(String.valueOf(Length)));
        }
        return result;
    }

    /**
     * Builds a complete request frame from envio. Amounts become cent strings, fields 40 to 55 are
     * filled in order and joined, and the header, length and LRC are wrapped around them. A
     * summary of some sent values is also logged.
     */
    public String CreateMessage(final DatosEnvio envio)
    {        
        // Sixteen slots, one per ID from 40 to 55; the loop below fills every one, which the
        // joining loop relies on.
        Campos[] arrayCampos = new Campos[16];
        String mensaje = "";
        String respuesta = "";
        String respuestaDat = "";
        int pos = 0;
        String TarifaImponible;
        String Servicio;
        String Propina;
        String Impuesto;
        String Otros1;
        String Otros2;
        String Otros3;
        String Otros4;
        String Adicional1;
        String Adicional2;
        byte lRC;
        String Cuotas;
        
        // Scales each amount to cents and rounds it, so 12.5 becomes "1250". Math.round returns a
        // long here, which is cast to int.
        String Tarifa0 = String.valueOf((int)Math.round(envio.getBase0() * 100.0));
        TarifaImponible = String.valueOf((int)Math.round(envio.getBaseImponible() * 100.0));
        String IVA = String.valueOf((int)Math.round(envio.getIVA() * 100.0));
        Servicio = String.valueOf((int)Math.round(envio.getServicio() * 100.0));
        Propina = String.valueOf((int)Math.round(envio.getPropina() * 100.0));
        Impuesto = String.valueOf((int)Math.round(envio.getImpuesto() * 100.0));
        Otros1 = String.valueOf((int)Math.round(envio.getOtros1() * 100.0));
        Otros2 = String.valueOf((int)Math.round(envio.getOtros2() * 100.0));
        Otros3 = String.valueOf((int)Math.round(envio.getOtros3() * 100.0));
        Otros4 = String.valueOf((int)Math.round(envio.getOtros4() * 100.0));
        Adicional1 = String.valueOf((int)Math.round(envio.getAdicional1() * 100.0));
        Adicional2 = String.valueOf((int)Math.round(envio.getAdicional2() * 100.0));
        // Keeps the last two digits after padding: 3 gives "003", then "03", and 12 gives "0012",
        // then "12".
        Cuotas = "00" + String.valueOf(envio.getCuotas());
        Cuotas = Cuotas.substring(Cuotas.length() - 2, Cuotas.length());
        
            //-------------------------------------------------------------
            //--------------------DATA TRANS-------------------------------
            //-------------------------------------------------------------

            mensaje = "MSJ--";
            // Logged on every call, before any field is built.
            _oLog.RegistrarLog(ETipoEvento.Error, "ERROR: Esperando inicio de transacción: Se superaron los 3 intentos...");
                    
                // Se crean los OPTIONAL_INFO_DATA [campos 40 al 55]
                for(int i= 40; i < 56; i++)
                {
                    // pos runs 0 to 15 alongside IDs 40 to 55, so it indexes both arrayCampos and
                    // DatosEnvio.longitudes.
                    arrayCampos[pos] = new Campos();
                    arrayCampos[pos].setID(Integer.toString(i));
                    
                    switch (i)
                    {
                        case 40:
                            // In every case the declared length is the smaller of the
                            // DatosEnvio.longitudes limit and the value's length, while the value
                            // itself is always stored whole.
                            if (DatosEnvio.longitudes[pos] < envio.getNumReferencia().length()) {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(envio.getNumReferencia().length());
                            }
                            arrayCampos[pos].setData(envio.getNumReferencia());
                            mensaje = mensaje + ";REF:" + envio.getNumReferencia();
                            break;    
                        case 41:
                            // The credit type's tipocredito() index selects its text from
                            // DatosEnvio.DTipoCredito. The log summary uses the toString of
                            // getTipoCredito() instead.
                            if (DatosEnvio.longitudes[pos] < DatosEnvio.DTipoCredito[envio.getTipoCredito().tipocredito()].length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.DTipoCredito[envio.getTipoCredito().tipocredito()].length());
                            }
                            arrayCampos[pos].setData(DatosEnvio.DTipoCredito[envio.getTipoCredito().tipocredito()]);
                            mensaje = mensaje + ";TCR:" + envio.getTipoCredito().toString();
                            break;   
                        case 42:
                            if (DatosEnvio.longitudes[pos] < Cuotas.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(Cuotas.length());
                            }
                            arrayCampos[pos].setData(Cuotas);
                            mensaje = mensaje + ";CUO:" + String.valueOf(envio.getCuotas());
                            break;  
                        case 43:
                            if (DatosEnvio.longitudes[pos] < TarifaImponible.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(TarifaImponible.length());
                            }
                            arrayCampos[pos].setData(TarifaImponible);
                            break; 
                        case 44:
                            if (DatosEnvio.longitudes[pos] < IVA.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(IVA.length());
                            }
                            arrayCampos[pos].setData(IVA);
                            break;
                        case 45:
                            if (DatosEnvio.longitudes[pos] < Servicio.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(Servicio.length());
                            }
                            arrayCampos[pos].setData(Servicio);
                            break;
                        case 46:
                            if (DatosEnvio.longitudes[pos] < Propina.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(Propina.length());
                            }
                            arrayCampos[pos].setData(Propina);
                            break;
                        case 47:
                            if (DatosEnvio.longitudes[pos] < Impuesto.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(Impuesto.length());
                            }
                            arrayCampos[pos].setData(Impuesto);
                            break;
                        case 48:
                            if (DatosEnvio.longitudes[pos] < envio.getNumTerminal().length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(envio.getNumTerminal().length());
                            }
                            mensaje = mensaje + ";TRM:" + envio.getNumTerminal();
                            arrayCampos[pos].setData(envio.getNumTerminal());
                            break;
                        case 49:
                            if (DatosEnvio.longitudes[pos] < Otros1.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(Otros1.length());
                            }
                            arrayCampos[pos].setData(Otros1);
                            break;
                        case 50:
                            if (DatosEnvio.longitudes[pos] < Otros2.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(Otros2.length());
                            }
                            arrayCampos[pos].setData(Otros2);
                            break;
                        case 51:
                            if (DatosEnvio.longitudes[pos] < Otros3.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(Otros3.length());
                            }
                            arrayCampos[pos].setData(Otros3);
                            break;
                        case 52:
                            if (DatosEnvio.longitudes[pos] < Otros4.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(Otros4.length());
                            }
                            arrayCampos[pos].setData(Otros4);
                            break;
                        case 53:
                            if (DatosEnvio.longitudes[pos] < Adicional1.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(Adicional1.length());
                            }
                            arrayCampos[pos].setData(Adicional1);
                            break;
                        case 54:
                            if (DatosEnvio.longitudes[pos] < Adicional2.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(Adicional2.length());
                            }
                             arrayCampos[pos].setData(Adicional2);
                            break;    
                        case 55:
                            if (DatosEnvio.longitudes[pos] < Tarifa0.length())
                            {
                                arrayCampos[pos].setLengData(DatosEnvio.longitudes[pos]);
                            }
                            else
                            {
                                arrayCampos[pos].setLengData(Tarifa0.length());
                            }
                            arrayCampos[pos].setData(Tarifa0);
                            break;
                        default:
                            break;
                    }
                    pos++;
                }              
                
                
                    //DATA TRANS
                    for (int i = 0; i< arrayCampos.length; i++)                
                    {
                        // Each field is written as ID, two-char packed length and value, with FS
                        // between fields but none after the last.
                        respuestaDat = respuestaDat + arrayCampos[i].getID();
                        respuestaDat = respuestaDat + ConvertLengthtoString(arrayCampos[i].getLengData());
                        respuestaDat = respuestaDat + arrayCampos[i].getData();

                        if (i != arrayCampos.length - 1)
                        {
                            respuestaDat = respuestaDat + ((char)(ECodigosASCII.FS.codigo()));
                        }
                    }
                        
                    mensaje = mensaje + ";T0:" + Tarifa0 + "; TI: " + TarifaImponible + "; IVA: " + IVA + "; SRV: " + Servicio + "; PRP: " + Propina;
                    _oLog.RegistrarLog(ETipoEvento.Error, "Transacción enviada: " + mensaje);
            // ETX closes the field section and is counted in the length computed below.
            respuestaDat = respuestaDat + ((char)(ECodigosASCII.ETX.codigo()));

            //------------------------------------------------------------------------------
            //--------------------Header------------------------------------------------------
            //------------------------------------------------------------------------------
            respuesta = respuesta + (char)ECodigosASCII.STX.codigo();
            // Adds a fixed 17 to the field-section length, ETX included. CheckMessageHeader
            // expects the declared length to equal the whole received frame's length minus 5.
            respuesta = respuesta + ConvertLengthtoString(respuestaDat.toCharArray().length + 17);
            //Transport_Header
            respuesta = respuesta + Header.HeaderCaja;
            //Application_Header
            respuesta = respuesta + Header.Version;
            respuesta = respuesta + EIndicador.Respuesta.codigo();//PcO.I Requerimiento | Respuesta
            respuesta = respuesta + Header.CodTransRequerimiento; //PcO.PC
            respuesta = respuesta + "00"; //PcO.TC
            respuesta = respuesta + Header.IndicadorFijo;
            // FS separates the header from the first field.
            respuesta = respuesta + (char)ECodigosASCII.FS.codigo(); //PcO.TRD
            
            //--------------------------------------------------------------------------------
            //-----------------------Data Trans-----------------------------------------------
            //--------------------------------------------------------------------------------
            respuesta = respuesta + respuestaDat;
                     
            // XORs from index 1, the first length char, through the current last char, ETX,
            // leaving STX out. The result becomes the frame's final byte.
            lRC = GetLRC(respuesta.getBytes(StandardCharsets.ISO_8859_1), 1, respuesta.length() - 1);
            respuesta = respuesta + (char)(lRC & 0xFF);
        return respuesta;

    }

    /**
     * Parses valor as hex and returns that code as a char, so "23" gives 0x23 and "5" gives 0x05.
     */
    private char ConvertHexToChar(String valor)
    {
        return (char)Integer.parseInt(valor, 16);
    }

    /**
     * Delegates unchanged to CreateMessage.
     */
    public String CreateMessagetoSend(DatosEnvio envio) 
    {
        return CreateMessage(envio);        
    }   
    
    /**
     * Returns true only when the header passes CheckMessageHeader, its indicator is Requerimiento
     * and its transaction code equals Header.CodTransRequerimiento.
     */
    public boolean CheckFirstMessage(String Data, String ErrorMessage) 
    {
        boolean result = true;
        Header header = CheckMessageHeader(Data);
        if(header.getResult())
        {
            if(EIndicador.Requerimiento.codigo() != header.getIndicador().codigo())
            {
                ErrorMessage = "No se recibio el indicador de requerimiento";
                result = false;
            }
            else
            {
                if(!Header.CodTransRequerimiento.equals(header.getCodigoTransaccion()))
                {
                    ErrorMessage = "El codigo de la transaccion no es el esperado";
                    result = false;
                }
            }
        }
        else
        {
            result = false;
        }
        
        return result;
    }
    
    
    /**
     * Verifica el encabezado del mensaje (STX, ETX, longitud, LRC y cabeceras)
     * @param Data El string recibido por el puerto serial
     * @return Header con el resultado de la verificacion y los datos del encabezado
     */
    public Header CheckMessageHeader(String Data)
    {        
        // Indexes used below, 0-based: STX 0, length 1-2, transport header 3-12, version 13,
        // indicator 14, transaction code 15-16, response code 17-18 and fixed indicator 19. ETX is
        // second to last and the LRC last. FArrayString takes 1-based starts, so a start of 4
        // means index 3.
        char[] cDataArray = Data.toCharArray();
        byte[] bDataArray = Data.getBytes(StandardCharsets.ISO_8859_1);
        Header HeaderData = new Header(_oLog);
        int tamano = Data.length();
        boolean longitudIlegible = false;
        // Twenty chars is the least that reaches index 19, so shorter input is rejected before any
        // of those indexes are read.
        if (tamano < 20)
        {
            HeaderData.setErrorMessage("Error en la longitud del mensaje");
            HeaderData.setResult(false);
        }
        else if (cDataArray[0] != (char)ECodigosASCII.STX.codigo())
        {
            HeaderData.setErrorMessage("Mensaje no inicia con STX");
            HeaderData.setResult(false);
        }
        else
        {
            if (cDataArray[tamano-2] != (char)ECodigosASCII.ETX.codigo())
            {
                HeaderData.setErrorMessage("Mensaje no finaliza con ETX");
                HeaderData.setResult(false);
            }
            else
            {
                HeaderData.setLRC(cDataArray[tamano-1]);
                HeaderData._LongitudDatos = GetLengthData(cDataArray[1], cDataArray[2]);
                // Read before the length and LRC checks, so it is also set on frames that fail
                // them.
                HeaderData.setCodigoRespuesta(String.valueOf(cDataArray[17]) + String.valueOf(cDataArray[18]));
                // An unreadable length is replaced by the real length, and longitudIlegible then
                // also skips the LRC comparison.
                if (HeaderData._LongitudDatos == -1)
                {
                    HeaderData._LongitudDatos = Data.length() - 5;
                    longitudIlegible = true;
                }
                // For example, a 60-char frame passes only with a declared length of 55.
                if (HeaderData._LongitudDatos + 5 != Data.length())
                {
                    HeaderData.setErrorMessage("Error en la longitud del mensaje");
                    HeaderData.setResult(false);
                }
                else
                {
                    byte lRC;                                        
                    // XOR over index 1 through ETX, the same range CreateMessage covers, compared
                    // against the final char.
                    lRC =  GetLRC(bDataArray, 1, Data.length() - 2);
                    if(((char)(lRC & 0xFF) != HeaderData.getLRC()) && !longitudIlegible)
                    {
                        HeaderData.setErrorMessage("Error en LRC, no coincide");
                        HeaderData.setResult(false);                                
                    }
                    else
                    {
                        // Incoming frames are compared with HeaderPOS, while CreateMessage writes
                        // HeaderCaja, so the two directions use different header constants.
                        if (!Header.HeaderPOS.equals(FArrayString(cDataArray, 4, 10)))
                        {
                            HeaderData.setErrorMessage("Error en el TrasportHeader");
                            HeaderData.setResult(false);
                        }
                        else
                        {
                            if (!Header.Version.equals(FArrayString(cDataArray, 14, 1)))
                            {
                                HeaderData.setErrorMessage("Error en el TrasportHeader");
                                HeaderData.setResult(false);
                            }
                            else
                            {
                                try
                                {
                                    // The single indicator char is parsed as an integer and mapped
                                    // through EIndicador.valueOf.
                                    HeaderData.setIndicador(EIndicador.valueOf(Integer.parseInt(FArrayString(cDataArray, 15, 1))));
                                }
                                catch (IndexOutOfBoundsException ex)
                                {
                                    HeaderData.setErrorMessage("Error en el Indicador Requerimiento / Respuesta " + ex.getMessage());
                                    HeaderData.setResult(false);
                                }

                                try
                                {
                                    HeaderData.setCodigoTransaccion(FArrayString(cDataArray, 16, 2));
                                }
                                catch (IndexOutOfBoundsException ex)
                                {
                                    HeaderData.setErrorMessage("Error en el código de la transacción " + ex.getMessage());
                                    HeaderData.setResult(false);
                                }
                                if (!Header.IndicadorFijo.equals(FArrayString(cDataArray, 20, 1)))
                                {
                                    HeaderData.setErrorMessage("Error en el indicador fijo no llego en '0'");
                                    HeaderData.setResult(false);
                                }
                                else
                                {
                                    HeaderData.setResult(true);
                                }
                            }
                        }                        
                    }                    
                }
            }
        }
        return HeaderData;
    }
    
    /**
     * Copies tam chars from the 1-based position start; for example, start 4 and tam 10 take
     * indices 3 to 12. Running past the array throws ArrayIndexOutOfBoundsException, which the
     * IndexOutOfBoundsException catches in CheckMessageHeader also match.
     */
    private String FArrayString(char bArray[], int start, int tam)
    {
        String resp = "";
        int x;
        for(x=(start-1); x < (start+tam-1); x++)
        {
            resp = resp + String.valueOf(bArray[x]);
        }
        return resp;
    }
    
    /**
     * XORs bArray from start to end, both inclusive; bytes 0x02 and 0x03 give 0x01. An empty
     * range, with start past end, gives 0.
     */
    public byte GetLRC(byte [] bArray, int start, int end)
    {
        byte b = 0;
        int x = 0;
        for(x =start; x<= end; x++)
        {
            b = ((byte)(b ^ bArray[x]));
        }
        return b;
    }
    
}
