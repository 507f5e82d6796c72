package org.zenlavia.pack;

public class PackLoadException extends PackException {
    public PackLoadException(String exceptionStr) {
        super(exceptionStr);
    }
}
