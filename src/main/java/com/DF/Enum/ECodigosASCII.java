/*
 * Control bytes of the protocol. POS sends ACK and NAK as one-character strings built from
 * codigo().
 */
package com.DF.Enum;

public enum ECodigosASCII {
    
    STX(0x02),
    ETX(0x03),
    ACK(0x06),
    NAK(0x15),
    FS(0x1C);
    
    private byte codigo;
    
    ECodigosASCII(int codigo){
        this.codigo = (byte) codigo;
    }
    
    public byte codigo(){
        return this.codigo;
    }
    
}
