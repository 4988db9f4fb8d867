// Stand-in for fresco-helper's result callback (the library isn't served): the loaded value, or null.
package com.facebook.fresco.helper.listener;

public interface IResult<T> {
    void onResult(T result);
}
