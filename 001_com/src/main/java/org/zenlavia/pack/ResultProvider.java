package org.zenlavia.pack;

interface ResultProvider<T> {
    Object getResult();
}
