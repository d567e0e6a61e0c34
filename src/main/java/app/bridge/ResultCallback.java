/*
 * Receives Dart's answer to a request: the result value, or null with success false.
 */
package app.bridge;

public interface ResultCallback 
{
    void deliver(Object result,boolean success);
}
