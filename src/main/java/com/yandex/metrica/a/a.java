/*
 * Holds a list of b elements bounded by kd and returns the stored reference from a().
 */
package com.yandex.metrica.a;

import com.yandex.metrica.impl.ob.kd;

import java.util.List;

public class a {

    private List<b<? extends kd>> a;

    public List<b<? extends kd>> a() {
        return a;
    }

}
