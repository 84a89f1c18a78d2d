/*
 * Stand-in for the Flutter embedding's method-call handler of one channel.
 */
package p2;

import channel.ResultCallback;

import e2.s_2;

public interface k_2 {
    void p(s_2 call, ResultCallback result);
}
