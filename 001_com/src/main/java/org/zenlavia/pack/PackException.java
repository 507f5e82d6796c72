/*
 * Checked exception that carries only a message; base of PackStateException.
 */
package org.zenlavia.pack;

public class PackException extends Exception{
    public PackException(String exceptionStr){

        super(exceptionStr);
    }

}
