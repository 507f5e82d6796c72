/*
 * Checked PackException subtype that carries only a message.
 */
package org.zenlavia.pack;

public class PackStateException extends PackException {
    public PackStateException(String exceptionStr){

        super(exceptionStr);
    }

}
